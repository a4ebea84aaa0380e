/*
 * Holds one discussion topic or comment as Gson reads it from a reply: ids, topic name,
 * description and link, latest comment, counts of comments, views and likes, author and location
 * names, timestamps kept as strings, and a picture flag. Beside the mapped fields it keeps vote
 * and reaction types, a hidden flag and two local reply fields, all changed through setters.
 * Setters store values unchanged, with two exceptions: setRating ignores its input, and
 * setFullName writes two fields at once.
 */
package com.braralor.marketyard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopicModel implements Serializable {
    /**
     * Ids are longs, so the JSON values must fit a 64-bit integer. A missing key leaves the id at
     * 0.
     */
    @SerializedName("tid")
    private long topicId;
    @SerializedName("did")
    private long discussionId;
    @SerializedName("dcomment")
    private String latestComment;
    @SerializedName("tname")
    private String topicName;
    @SerializedName("tdesc")
    private String topicDesc;
    @SerializedName("tlink")
    private String topicLink;
    /**
     * Counts are ints that stay 0 when the key is absent. The setters replace them outright; there
     * is no increment helper here.
     */
    @SerializedName("comments")
    private int commentCount;
    /**
     * Times are Strings stored as received, so any ordering or formatting needs parsing by the
     * caller.
     */
    @SerializedName("ttime")
    private String topicTime;
    @SerializedName("pid")
    private String postId;
    @SerializedName("locename")
    private String locationName;
    @SerializedName("loclname")
    private String locationLocalName;
    @SerializedName("mobilenumber")
    private String mobileNumber;
    @SerializedName("username")
    private String userName;
    @SerializedName("ctime")
    private String commentTime;
    @SerializedName("uid")
    private long userId;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("views")
    private int viewCount;
    @SerializedName("likes")
    private int likeCount;
    @SerializedName("haspic")
    private boolean hasPicture;
    /**
     * The JSON key "@" maps here because it cannot be a Java field name.
     */
    @SerializedName("@")
    private String extraInfo;

    /**
     * Both start at -1, not 0, and keep that value until a setter stores another. They carry no
     * SerializedName key.
     */
    private int voteType = -1;
    private int reactionType = -1;

    /**
     * Starts false, and setHidden is the only way it changes.
     */
    private boolean hidden = false;

    /**
     * Local only: the picture and the parent comment of a reply added on this phone.
     */
    private String profileImage;
    private long parentId;

    public void setLatestComment(String latestComment) {
        this.latestComment = latestComment;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getLatestComment() {
        return latestComment;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public String getLocationName() {
        return locationName;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicTime(String topicTime) {
        this.topicTime = topicTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTopicLink() {
        return topicLink;
    }

    public int getVoteType() {
        return voteType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getLocationLocalName() {
        return locationLocalName;
    }

    public String getPostId() {
        return postId;
    }

    public String getTopicTime() {
        return topicTime;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public long getDiscussionId() {
        return discussionId;
    }

    public boolean getHidden() {
        return hidden;
    }

    public boolean getHasPicture() {
        return hasPicture;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setLocationLocalName(String locationLocalName) {
        this.locationLocalName = locationLocalName;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getLastName() {
        return lastName;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public int getReactionType() {
        return reactionType;
    }

    public void setHasPicture(boolean hasPicture) {
        this.hasPicture = hasPicture;
    }

    public void setDiscussionId(long discussionId) {
        this.discussionId = discussionId;
    }

    public void setReactionType(int reactionType) {
        this.reactionType = reactionType;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    // The rating is not stored.
    public void setRating(float rating) {
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    /**
     * The whole name goes into userName, so "userName lastName" shows it once.
     */
    public void setFullName(String fullName) {
        // For example, setFullName("First Last") leaves userName as "First Last" and lastName as
        // "".
        this.userName = fullName;
        this.lastName = "";
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
