/*
 * Plain mutable holder for an ad's title, image URL and link URL; each starts as an empty string,
 * so a getter returns null only after a setter stores null.
 */
package com.igaworks.adpopcorn.cores.model;

public class AdInfo {
	private String title = "";
	private String imageUrl = "";
	private String linkUrl = "";
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	
	
}
