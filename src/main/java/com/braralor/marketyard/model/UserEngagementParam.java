/*
 * Request parameters for actions on topics and their comments: paging, ids, comment text, a
 * notification target and message, and a sort order, on top of the user fields BasicParam fills.
 * Each method writes only its own subset; the rest stay null on a fresh instance, or 0 for the two
 * paging ints, or keep earlier values on a reused one.
 */
package com.braralor.marketyard.model;

import androidx.annotation.Keep;

@Keep
public class UserEngagementParam extends BasicParam {

    private int fetchcount;

    private int fetchsize;

    private String pid = null;

    private String ttype = null;

    private String tid = null;

    private String did = null;

    private String subcmt = null;

    private String dcomment = null;

    private String notifuid = null;

    private String fullNotifMsg = null;

    private String sortbyorder = null;


    /**
     * Default Constructor
     */
    public UserEngagementParam() {
        super();

    }

    public void addChatParams(String tid, String comment, String fullNotifMsg) {

        this.tid = tid;
        this.dcomment = comment;
        this.fullNotifMsg = fullNotifMsg;

    }

    public void addCommentParams(String tid, String did, String comment, String fullNotifMsg) {

        this.tid = tid;
        this.did = did;
        this.dcomment = comment;
        this.fullNotifMsg = fullNotifMsg;

    }


    public void addPostCommentParams(String tid, String comment, String fullNotifMsg) {

        this.tid = tid;
        this.dcomment = comment;
        this.fullNotifMsg = fullNotifMsg;
    }

    public void commentListParams(int fetchcount, int fetchsize, String topicid, String dcommentid, String subcomment) {

        this.fetchcount = fetchcount;
        this.fetchsize = fetchsize;
        this.tid = topicid;
        this.did = dcommentid;
        this.subcmt = subcomment;

    }

    public void deleteCommentParams(String topicid, String dcommentid) {

        this.tid = topicid;
        this.did = dcommentid;
    }

    public void deleteTopicParams(String topicid) {

        this.tid = topicid;
    }

    public void fetchChatParams(int fetchcount, int fetchsize, String topicid, String sortbyorder, String posttype) {

        // A null or blank sort order falls back to "2"; other values are stored untrimmed, so " 1"
        // stays " 1".
        String sortByOrder = "2";

        if (sortbyorder != null && sortbyorder.trim().length() != 0) {
            sortByOrder = sortbyorder;
        }

        this.fetchcount = fetchcount;
        this.fetchsize = fetchsize;
        this.tid = topicid;
        this.sortbyorder = sortByOrder;

    }

    public void fetchQnaParams(int fetchcount, int fetchsize, int ttype, boolean istopic, String topicid, String posttype) {
        this.fetchcount = fetchcount;
        this.fetchsize = fetchsize;
        // The int type becomes text, e.g. 3 gives "3". When istopic is true the id goes into pid
        // and tid is untouched; otherwise it goes into tid and pid is untouched.
        this.ttype = ttype + "";
        if (istopic) {
            this.pid = topicid;
        } else {
            this.tid = topicid;
        }
    }

    public void likeParamsComment(long did, String postUid, String fullNotifMsg) {

        // The long id is stored as text, so 42L becomes "42".
        this.did = did + "";
        this.notifuid = postUid;
        this.fullNotifMsg = fullNotifMsg;
    }

    public void likeParamsTopic(String topicid, String postuid, String fullNotifMsg) {

        this.tid = topicid;

        // The notification target and message are set only for a non-blank message; otherwise both
        // keep their earlier values, null on a fresh instance.
        if (fullNotifMsg != null && fullNotifMsg.trim().length() > 0) {
            this.notifuid = postuid;
            this.fullNotifMsg = fullNotifMsg;
        }

    }

    public void viewParams(String topicid) {

        this.tid = topicid;
    }


}
