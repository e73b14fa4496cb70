/*
 * Holds one entry's data: a name, introduction text, an int image value and a detail page address.
 * The constructor sets all four, and the getters and setters read and replace each one with no
 * checks or conversion.
 */
package com.pelralor.zhainan.model;

public class Mulu {
	private String name; // 影片名称
	private String jieshao; // 影片介绍
	private int image; // 影片图片
	private String htmlurl; // 影片详细页面地址
	
	public Mulu(String name, String jieshao, int image, String htmlurl) {
		this.name = name;
		this.jieshao = jieshao;
		this.image = image;
		this.htmlurl = htmlurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJieshao() {
		return jieshao;
	}

	public void setJieshao(String jieshao) {
		this.jieshao = jieshao;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getHtmlurl() {
		return htmlurl;
	}

	public void setHtmlurl(String htmlurl) {
		this.htmlurl = htmlurl;
	}


}
