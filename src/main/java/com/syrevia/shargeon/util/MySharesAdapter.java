/*
 * Binds a list of the user's shares to rows, one per position, each row showing one of three
 * layouts chosen by the share's type code. The constructor and updateMySharesAdapter copy ten
 * parallel arrays into the instance and also index them by position into public static maps.
 * getView reads row data only from those maps, while getCount uses the length of shareId, so every
 * array must match shareType's length. Image rows fetch their picture through a shared ImageLoader
 * when isConnected reports a network, and each row's button opens MyShareDetails carrying that
 * row's share id. Because the maps are static, all instances of the adapter share one set of rows.
 */
package com.syrevia.shargeon.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevia.shargeon.MyShareDetails;
import com.syrevia.shargeon.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

public class MySharesAdapter extends BaseAdapter {

    /**
     * Row data keyed by list position and rebuilt from the arrays on construction and update.
     * Being static, the maps are shared by every instance, so a second adapter overwrites the
     * first one's rows. The constructor puts without clearing, so keys at or above the new length
     * keep earlier values until updateMySharesAdapter clears them.
     */
    public static HashMap<Integer, String> shareTypeList = new HashMap<>();
    public static HashMap<Integer, String> shareIdList = new HashMap<>();
    public static HashMap<Integer, String> shareMsgList = new HashMap<>();
    public static HashMap<Integer, String> shareLinkList = new HashMap<>();
    public static HashMap<Integer, String> totalCountList = new HashMap<>();
    public static HashMap<Integer, String> remainingCountList = new HashMap<>();
    public static HashMap<Integer, String> perReadList = new HashMap<>();
    public static HashMap<Integer, String> perShareList = new HashMap<>();
    public static HashMap<Integer, String> earnedList = new HashMap<>();
    /**
     * Read flags are kept as ints because readOrNot is an int array; getView only logs this value.
     */
    public static HashMap<Integer, Integer> readOrNotList = new HashMap<>();

    private LayoutInflater mInflater;
    private Context context;

    private ProgressDialog pDialog;

    /**
     * The arrays last passed in. Only getCount reads one of them, shareId, while rows are drawn
     * from the static maps.
     */
    String[] shareType,shareId,shareMsg,shareLink,totalCount,remainingCount,perRead,perShare,earned;
    int[] readOrNot;
    AppCompatActivity activity;
    int currentValue;

    /**
     * Share type codes, compared by string equality against shareTypeList; getView has a layout
     * for 701, 704 and 705 only.
     */
    String onlyTextShareCode = "701",textWithLinkShareCode = "702",onlyLinkShareCode = "703",
            onlyImageShareCode = "704",imageWithLinkShareCode = "705";




    /**
     * Process-wide ImageLoader singleton, configured in the constructor and again on each update.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;


    /**
     * All ten arrays are indexed by positions 0 to shareT.length - 1, so any array shorter than
     * shareT throws ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
     */
    public MySharesAdapter(AppCompatActivity my_activity, Context c, String[] shareT, String[] shareI,
                           String[] shareM, String[] shareL, String[] totalC, String[] remainingC,
                           int[] rN, String[] perRe, String[] perSh, String[] ern){

        this.context = c;
        this.activity = my_activity;
        mInflater = LayoutInflater.from(this.context);
        this.shareType = shareT;
        this.shareId = shareI;
        this.shareMsg = shareM;
        this.shareLink = shareL;
        this.totalCount = totalC;
        this.remainingCount = remainingC;
        this.readOrNot = rN;
        this.perRead = perRe;
        this.perShare = perSh;
        this.earned = ern;

        // Keys are positions: for example, a shareT of length 3 gives keys 0, 1 and 2 in each map.
        for (int i=0;i<shareT.length;i++){
            shareTypeList.put(i,this.shareType[i]);
            shareIdList.put(i,this.shareId[i]);
            shareMsgList.put(i,this.shareMsg[i]);
            shareLinkList.put(i,this.shareLink[i]);
            totalCountList.put(i,this.totalCount[i]);
            remainingCountList.put(i,this.remainingCount[i]);
            readOrNotList.put(i,this.readOrNot[i]);
            perReadList.put(i,this.perRead[i]);
            perShareList.put(i,this.perShare[i]);
            earnedList.put(i,this.earned[i]);
        }


        // A null or empty URI shows the splash drawable, and loaded bitmaps are cached in memory
        // and on disk as RGB_565, which uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.splash)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader.init(ImageLoaderConfiguration.createDefault(my_activity.getApplicationContext()));


    }//constructor end

    /**
     * Replaces the data and redraws. The arrays are swapped in, and the static maps are cleared
     * and refilled so that no key from a longer earlier list survives. notifyDataSetChanged then
     * makes the list ask getCount and getView again. The constructor's length rule applies here
     * too.
     */
    public void updateMySharesAdapter(String[] share_Type,String[] share_Id, String[] share_Msg, String[] share_Link,
                                      String[] total_Count,String[] remaining_Count,int[] read_Or_Not,
                                      String[] per_Read,String[] per_Share,String[] earn_ed){

        this.shareType = share_Type;
        this.shareId = share_Id;
        this.shareMsg = share_Msg;
        this.shareLink = share_Link;
        this.totalCount = total_Count;
        this.remainingCount = remaining_Count;
        this.readOrNot = read_Or_Not;
        this.perRead = per_Read;
        this.perShare = per_Share;
        this.earned = earn_ed;

        shareTypeList.clear();
        shareIdList.clear();
        shareMsgList.clear();
        shareLinkList.clear();
        totalCountList.clear();
        remainingCountList.clear();
        readOrNotList.clear();
        perReadList.clear();
        perShareList.clear();
        earnedList.clear();

        for (int i=0;i<shareType.length;i++){
            shareTypeList.put(i,this.shareType[i]);
            shareIdList.put(i,this.shareId[i]);
            shareMsgList.put(i,this.shareMsg[i]);
            shareLinkList.put(i,this.shareLink[i]);
            totalCountList.put(i,this.totalCount[i]);
            remainingCountList.put(i,this.remainingCount[i]);
            readOrNotList.put(i,this.readOrNot[i]);
            perReadList.put(i,this.perRead[i]);
            perShareList.put(i,this.perShare[i]);
            earnedList.put(i,this.earned[i]);
        }


        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.splash)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));

        // Must come after the maps are refilled, since the rows rebuilt by this call read from
        // them.
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // Counted from shareId, while the maps are filled up to shareType.length. If shareId is
        // longer, getView gets null from the maps for the extra positions and fails.
        return shareId.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; row data lives in the static maps.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row inflates the layout holding all three share layouts and caches their views in
        // a ViewHolder tag. A recycled row reuses that holder and skips the findViewById lookups.
        if(convertView == null){

            // Passing parent with false applies the parent's layout params without attaching the
            // row, since ListView adds the row itself.
            convertView = mInflater.inflate(R.layout.my_shares_list_view_layout, parent, false);

            holder = new ViewHolder();

            holder.newOnlyTextShareLayout = (RelativeLayout) convertView.findViewById(R.id.newOnlyTextShareLayout);
            holder.viewsLeftInPercentageForOnlyText = (TextView) convertView.findViewById(R.id.viewsLeftInPercentageForOnlyText);
            holder.textToPostShareDetails = (TextView) convertView.findViewById(R.id.textToPostShareDetails);
            holder.textToPostShareButton = (TextView) convertView.findViewById(R.id.textToPostShareButton);
            holder.textToPostTextView = (TextView) convertView.findViewById(R.id.textToPostTextView);

            holder.newOnlyImageShareLayout = (RelativeLayout) convertView.findViewById(R.id.newOnlyImageShareLayout);
            holder.viewsLeftInPercentageForOnlyImage = (TextView) convertView.findViewById(R.id.viewsLeftInPercentageForOnlyImage);
            holder.imageToPostShareDetails = (TextView) convertView.findViewById(R.id.imageToPostShareDetails);
            holder.imageToPostShareButton = (TextView) convertView.findViewById(R.id.imageToPostShareButton);
            holder.imageToPostTextView = (ImageView) convertView.findViewById(R.id.imageToPostTextView);


            holder.newImageWithLinkShareLayout = (RelativeLayout) convertView.findViewById(R.id.newImageWithLinkShareLayout);
            holder.viewsLeftInPercentageForImageWithLink = (TextView) convertView.findViewById(R.id.viewsLeftInPercentageForImageWithLink);
            holder.imageWithLinkToPostShareDetails = (TextView) convertView.findViewById(R.id.imageWithLinkToPostShareDetails);
            holder.imageWithLinkToPostShareButton = (TextView) convertView.findViewById(R.id.imageWithLinkToPostShareButton);
            holder.imageWithLinkToPostLink = (TextView) convertView.findViewById(R.id.imageWithLinkToPostLink);
            holder.imageWithLinkToPostTextView = (ImageView) convertView.findViewById(R.id.imageWithLinkToPostTextView);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The holder records the position now bound. The click listeners read holder.ref at click
        // time, so a recycled row opens the share it currently shows.
        holder.ref = position;

        // All three layouts are hidden first because a recycled row may still show the layout of a
        // different share type. The matching block below makes one layout visible again, and a
        // type code with no block leaves the row empty.
        holder.newOnlyTextShareLayout.setVisibility(View.GONE);
        holder.newOnlyTextShareLayout.setEnabled(false);
        holder.newOnlyImageShareLayout.setVisibility(View.GONE);
        holder.newOnlyImageShareLayout.setEnabled(false);
        holder.newImageWithLinkShareLayout.setVisibility(View.GONE);
        holder.newImageWithLinkShareLayout.setEnabled(false);


        Log.d("readOrNot in adapter",""+String.valueOf(readOrNotList.get(holder.ref)));
        Log.d("sharecode in adapter",""+shareTypeList.get(holder.ref));

        // Holds the last bound position, which only the log at the end reads.
        currentValue = holder.ref;

        // Throws NumberFormatException if the remaining count is missing or not an integer. Only 0
        // labels the share completed: "0" gives "Share completed" and "12" gives "Share still
        // running".
        int remCount = Integer.parseInt(remainingCountList.get(holder.ref));


        // The three type checks are separate ifs; since a share has a single code, at most one of
        // them matches. Calling equals on the map value throws NullPointerException if no entry
        // exists for this position.
        if (shareTypeList.get(holder.ref).equals(onlyTextShareCode)){

            holder.newOnlyTextShareLayout.setVisibility(View.VISIBLE);
            holder.newOnlyTextShareLayout.setEnabled(true);

            if(remCount == 0) {
                holder.viewsLeftInPercentageForOnlyText.setText("Share completed");
            }else{
                holder.viewsLeftInPercentageForOnlyText.setText("Share still running");
            }

            // Earnings are joined with no space, so "15" shows as "15Rs Earned".
            holder.textToPostShareDetails.setText(earnedList.get(holder.ref)+"Rs Earned");


            holder.textToPostShareButton.setClickable(true);
            holder.textToPostShareButton.setEnabled(true);

            holder.textToPostTextView.setText(shareMsgList.get(holder.ref));


            // A new listener replaces the earlier one on every bind and passes the share id to
            // MyShareDetails under the key shareId.
            holder.textToPostShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(activity.getApplicationContext(),MyShareDetails.class);
                    i.putExtra("shareId",shareIdList.get(holder.ref));
                    activity.startActivity(i);
                }
            });

        }

        // An image-only share gets the same status text as a text share, earnings spelled as "rs
        // Earned", and an image fetched from the network.
        if (shareTypeList.get(holder.ref).equals(onlyImageShareCode)){

            holder.newOnlyImageShareLayout.setVisibility(View.VISIBLE);
            holder.newOnlyImageShareLayout.setEnabled(true);

            if(remCount == 0) {
                holder.viewsLeftInPercentageForOnlyImage.setText("Share completed");
            }else{
                holder.viewsLeftInPercentageForOnlyImage.setText("Share still running");
            }

            holder.imageToPostShareButton.setClickable(true);
            holder.imageToPostShareButton.setEnabled(true);

            holder.imageToPostShareDetails.setText(earnedList.get(holder.ref)+"rs Earned");

            // Without a network no request is made, a long toast appears each time this row binds,
            // and the ImageView keeps whatever drawable it already had.
            if (isConnected()){

                // The share message is passed as the image URI. The logo is shown while loading
                // and stays if loading fails; on success the loader places the bitmap in the view.
                imageLoader.displayImage(shareMsgList.get(holder.ref), holder.imageToPostTextView, options, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.imageToPostTextView.setImageResource(R.drawable.shargeonlogoblue);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.imageToPostTextView.setImageResource(R.drawable.shargeonlogoblue);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                }, new ImageLoadingProgressListener(){

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }

                });

            }else{
                Toast.makeText(context, "Not Internet Connection", Toast.LENGTH_LONG).show();
            }

            holder.imageToPostShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(activity.getApplicationContext(),MyShareDetails.class);
                    i.putExtra("shareId",shareIdList.get(holder.ref));
                    activity.startActivity(i);
                }
            });

        }

        // The image-with-link views are bound the same way as the image-only share.
        if (shareTypeList.get(holder.ref).equals(imageWithLinkShareCode)){

            holder.newImageWithLinkShareLayout.setVisibility(View.VISIBLE);
            holder.newImageWithLinkShareLayout.setEnabled(true);

            if(remCount == 0) {
                holder.viewsLeftInPercentageForImageWithLink.setText("Share completed");
            }else{
                holder.viewsLeftInPercentageForImageWithLink.setText("Share still running");
            }


            holder.imageWithLinkToPostShareDetails.setText(earnedList.get(holder.ref)+"rs Earned");

            holder.imageWithLinkToPostShareButton.setClickable(true);
            holder.imageWithLinkToPostShareButton.setEnabled(true);

            if (isConnected()){

                imageLoader.displayImage(shareMsgList.get(holder.ref), holder.imageWithLinkToPostTextView, options, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.imageWithLinkToPostTextView.setImageResource(R.drawable.shargeonlogoblue);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.imageWithLinkToPostTextView.setImageResource(R.drawable.shargeonlogoblue);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                }, new ImageLoadingProgressListener(){

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }

                });

            }else{
                Toast.makeText(context, "Not Internet Connection", Toast.LENGTH_LONG).show();
            }

            holder.imageWithLinkToPostShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(activity.getApplicationContext(),MyShareDetails.class);
                    i.putExtra("shareId",shareIdList.get(holder.ref));
                    activity.startActivity(i);
                }
            });

        }

        Log.d("current Value not in if",""+currentValue);


        return convertView;
    }

    /**
     * Caches the views of all three layouts of one row, plus ref, the position last bound to that
     * row.
     */
    static class ViewHolder {

        RelativeLayout newOnlyTextShareLayout,newOnlyImageShareLayout,newImageWithLinkShareLayout;
        TextView viewsLeftInPercentageForOnlyText,textToPostShareDetails,textToPostShareButton,textToPostTextView;
        TextView viewsLeftInPercentageForOnlyImage,imageToPostShareDetails,imageToPostShareButton;
        ImageView imageToPostTextView;
        TextView viewsLeftInPercentageForImageWithLink,imageWithLinkToPostShareDetails,imageWithLinkToPostShareButton,
                imageWithLinkToPostLink;
        ImageView imageWithLinkToPostTextView;
        int ref;

    }
    /**
     * Returns true only when an active network exists and reports itself connected. A null active
     * network, as with no connection, gives false.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }
}
