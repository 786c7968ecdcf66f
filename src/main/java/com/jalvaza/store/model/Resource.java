/*
 * Base class for the other resource models, with public fields and no logic. Price, file size and
 * update time are kept as strings, and multiplePic holds several picture addresses.
 */
package com.jalvaza.store.model;

/**
 * 资源(主题/动态壁纸/应用),字段名即服务端 JSON 键
 */
public class Resource {
	public int resourceId;
	public String resourceName;
	public String packageName;
	public String downloadUrl;
	public String pic;
	public String iconUrl;
	public String price;
	public int classOne;
	public int type;
	public int user_id;
	public String authorName;
	public String author_icon;
	public int author_sex;
	public String author_signature;
	public String description;
	public int downs;
	public String fileSize;
	public String gifUrl;
	public String videoUrl;
	public String updateAt;
	public String[] multiplePic;
	public int popularity;
	public String rankMsg;
	public int ranking;
	public int themeCount;
	public int themedowns;
	public String className;
}
