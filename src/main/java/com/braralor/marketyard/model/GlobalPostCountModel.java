/*
 * Holds post counts per kind for the home and search screens. Counts are set one at a time and
 * read through two sets of getters that give the same five fields different names. Some fields
 * have only a setter and others only a getter.
 */
package com.braralor.marketyard.model;

/**
 * Post counts per kind, as the post-count service reports them (types bp, sp, norp, frp, biz,
 * news, qa, story, job, schm, event). Kinds the service does not count stay 0.
 */
public class GlobalPostCountModel {
    private long buyersCount;
    private long sellersCount;
    private long onRentCount;
    private long giveOnRentCount;
    private long shopsCount;
    private long newsCount;
    private long qnaCount;
    private long videosCount;
    private long jobsCount;
    private long subsidyCount;
    private long eventCount;
    private long articlesCount;
    private long weatherCount;
    private long mRatesCount;
    private long weatherVideosCount;

    public void setBuyersCount(long buyersCount) {
        this.buyersCount = buyersCount;
    }

    public void setSellersCount(long sellersCount) {
        this.sellersCount = sellersCount;
    }

    public void setOnRentCount(long onRentCount) {
        this.onRentCount = onRentCount;
    }

    public void setGiveOnRentCount(long giveOnRentCount) {
        this.giveOnRentCount = giveOnRentCount;
    }

    public void setShopsCount(long shopsCount) {
        this.shopsCount = shopsCount;
    }

    /**
     * newsCount, qnaCount, jobsCount and subsidyCount have setters but no getters, so toString is
     * the only place that reads them.
     */
    public void setNewsCount(long newsCount) {
        this.newsCount = newsCount;
    }

    public void setQnaCount(long qnaCount) {
        this.qnaCount = qnaCount;
    }

    public void setVideosCount(long videosCount) {
        this.videosCount = videosCount;
    }

    public void setJobsCount(long jobsCount) {
        this.jobsCount = jobsCount;
    }

    public void setSubsidyCount(long subsidyCount) {
        this.subsidyCount = subsidyCount;
    }

    public void setEventCount(long eventCount) {
        this.eventCount = eventCount;
    }

    // The five post kinds of the search page, in the order the service lists them; the home
    // screen shows their sum.
    public long getFirstCount() {
        // Example: if the setters receive buyers 4, sellers 7, on-rent 1, give-on-rent 0 and shops
        // 3, the five getters here return 4, 7, 1, 0 and 3, and their sum is 15.
        return buyersCount;
    }

    public long getSecondCount() {
        return sellersCount;
    }

    public long getThirdCount() {
        return onRentCount;
    }

    public long getFourthCount() {
        return giveOnRentCount;
    }

    public long getFifthCount() {
        return shopsCount;
    }

    // The search page tiles: sell (action 2), buy (1), rent in (4), rent out (3), businesses.
    public long getSellCount() {
        // Each tile getter reads the same field as one getter above: Sell with Second, Buy with
        // First, RateReview with Third, HiredMe with Fourth and Supply with Fifth. Changing one of
        // a pair without the other makes the tiles and the home sum disagree.
        return sellersCount;
    }

    public long getBuyCount() {
        return buyersCount;
    }

    public long getRateReviewCount() {
        return onRentCount;
    }

    public long getHiredMeCount() {
        return giveOnRentCount;
    }

    public long getSupplyCount() {
        return shopsCount;
    }

    // The other home tiles.
    public long getArticlesCount() {
        return articlesCount;
    }

    /**
     * Reads eventCount, the field that setEventCount fills.
     */
    public long getEventsCount() {
        return eventCount;
    }

    /**
     * Reads videosCount, the field that setVideosCount fills; there is no separate field for
     * stories.
     */
    public long getSuccessStoriesCount() {
        return videosCount;
    }

    /**
     * weatherCount, mRatesCount, weatherVideosCount and articlesCount are never assigned in this
     * class, so their getters return 0.
     */
    public long getWeatherCount() {
        return weatherCount;
    }

    public long getMRatesCount() {
        return mRatesCount;
    }

    public long getWeatherVideosCount() {
        return weatherVideosCount;
    }

    @Override
    public String toString() {
        // Lists only the eleven fields that have setters; the four getter-only fields are left
        // out.
        return "GlobalPostCountModel{buyersCount=" + buyersCount + ", sellersCount=" + sellersCount + ", onRentCount=" + onRentCount
                + ", giveOnRentCount=" + giveOnRentCount + ", shopsCount=" + shopsCount + ", newsCount=" + newsCount
                + ", qnaCount=" + qnaCount + ", videosCount=" + videosCount + ", jobsCount=" + jobsCount
                + ", subsidyCount=" + subsidyCount + ", eventCount=" + eventCount + "}";
    }
}
