/*
 * Builds the fixture for subclasses, where the order of calls matters: the share is published
 * after HOLDER's phone exists but before MEMBER's, and both join only after that.
 */
package com.syrevia.shargeon;

/** Share tests on my phone's group: HOLDER got the share when it was published, MEMBER joined later. */
public abstract class GroupShareTestCase extends ServerTestCase {

    static final String ME = "9000000001";
    static final String HOLDER = "9000000002";
    static final String MEMBER = "9000000003";

    /**
     * Set by groupHoldingAShare, which must therefore run before memberPassesItOn.
     */
    String memberCode;

    /** Publishes a text share, then both join my group; returns the share's id. */
    protected String groupHoldingAShare() throws Exception {
        String mine = thisPhone(ME, "Asha");
        otherPhone(HOLDER, "Ravi");
        String id = publish("701", "Hello", "0.50", "1.00", "0", "2");
        memberCode = otherPhone(MEMBER, "Mira");
        join(HOLDER, mine);
        join(MEMBER, mine);
        return id;
    }

    /** A newcomer joins MEMBER's group, and MEMBER reads the share and passes it on; my phone gets the news. */
    protected void memberPassesItOn(String id) throws Exception {
        otherPhone("9000000004", "Neel");
        // The newcomer joins by the code otherPhone returned for MEMBER, which gives MEMBER a
        // group to pass the share to.
        join("9000000004", memberCode);
        readAndPass(MEMBER, id);
        // deliver(ME) comes last, so my phone receives everything the pass produced.
        deliver(ME);
    }
}
