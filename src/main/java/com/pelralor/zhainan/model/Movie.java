package com.pelralor.zhainan.model;

import java.util.List;

/**
 * Plain holder for one movie: a row of the channel list, or the fields of its detail page.
 */
public class Movie {
	/**
	 * The detail page's address on the channel list; the poster's address on the detail screen.
	 */
	private String url; // 地址
	private String name; // 影片名称
	private String type; // 影片类型
	private String area; // 影片地区
	private String updateDate; // 更新日期
	private String player; // 影片主演
	private String releaseDate; // 上映日期
	private List<String> qvod; // 播放地址
	private String info; // 剧情介绍

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getPlayer() {
		return player;
	}

	public void setPlayer(String player) {
		this.player = player;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	/**
	 * Returns the stored list itself, so changes made through it show in this movie.
	 */
	public List<String> getQvod() {
		return qvod;
	}

	/**
	 * Keeps the caller's list, not a copy, so later changes to that list show here.
	 */
	public void setQvod(List<String> qvod) {
		this.qvod = qvod;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
