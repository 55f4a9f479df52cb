/*
 * Mutable holder for the details of one reward campaign, filled through setters and read back
 * either through the matching getters or through the alias getters at the end, which return the
 * same fields under other names. Most strings default to empty and most numbers to 0. Because each
 * alias reads an existing field, changing a setter or a field changes both the plain getter and
 * its alias.
 */
package com.igaworks.adpopcorn.cores.model;

public class RewardDetail {
    private String tagLine = "";
    private String subtitle = "";
    private String thumbnail = "";
    private String caption = "";
    private String footer = "";
    private String note = "";
    private String hint = "";
    private String tooltip = "";
    private String badge = "";
    private String subBadge = "";
    private String accent = "";
    private String linkText = "";
    private String iconName = "";
    private String footerText = "";
    /**
     * The only string field with no initial value, so getLabel() returns null until setLabel is
     * called.
     */
    private String label;
    private String campaignCondition = "";

    private boolean active;
    private boolean highlighted = false;
    private int sortOrder;
    private int level;
    /**
     * Starts at -1 rather than 0, so both getRank() and getSkipAllowSeconds() return -1 on an
     * instance whose rank was never set.
     */
    private int rank = -1;
    private double rating;
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTagLine(String tagLine) {
        this.tagLine = tagLine;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public double getRating() {
        return rating;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCaption() {
        return caption;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getFooter() {
        return footer;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getBadge() {
        return badge;
    }

    public void setSubBadge(String subBadge) {
        this.subBadge = subBadge;
    }

    public String getSubBadge() {
        return subBadge;
    }

    public void setAccent(String accent) {
        this.accent = accent;
    }

    public String getAccent() {
        return accent;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public String getIconName() {
        return iconName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRank() {
        return rank;
    }

    public String getFooterText() {
        return footerText;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }

    public void setCampaignCondition(String campaignCondition) {
        this.campaignCondition = campaignCondition;
    }

    public String getCampaignCondition() {
        return campaignCondition;
    }

    // Names IgawAdpopcornAPICoreSDK reads; each returns the field ApOfferWallLayout passes in the
    // same ApVideoAdActivity extra.
    public double getAverageRating() {
        // Same double as getRating(), 0.0 until setRating is called.
        return rating;
    }

    public String getLandscapeImageURL() {
        // Reads footer, not footerText; setFooter feeds both getFooter() and this.
        return footer;
    }

    public String getClickAction() {
        // The click action is stored in subtitle.
        return subtitle;
    }

    public String getCampaignDescription() {
        // The campaign description is stored in thumbnail, so getThumbnail() returns the same
        // text.
        return thumbnail;
    }

    public String getIconImageURL() {
        // The icon image URL is stored in caption.
        return caption;
    }

    public String getCampaignName() {
        // The campaign name is stored in note.
        return note;
    }

    public String getNumberOfDownloads() {
        // The download count is the hint string, returned exactly as set rather than parsed to a
        // number.
        return hint;
    }

    public String getRedirectURL() {
        // The redirect URL is stored in tooltip.
        return tooltip;
    }

    public String getVideoURL() {
        // The video URL is stored in badge; subBadge does not feed any alias.
        return badge;
    }

    public int getAdType() {
        // Ad type is the totalCount int, so setTotalCount(2) makes both getTotalCount() and
        // getAdType() return 2.
        return totalCount;
    }

    public boolean isAutoRedirect() {
        // Auto-redirect is the highlighted flag, false unless setHighlighted(true) was called.
        return highlighted;
    }

    public int getSkipAllowSeconds() {
        return rank;
    }

    public String getVideoImpressionURL() {
        // The video impression URL is stored in linkText.
        return linkText;
    }

    public String getMoreClickReportURL() {
        // Reads footerText, which is separate from footer, the field behind
        // getLandscapeImageURL().
        return footerText;
    }
}
