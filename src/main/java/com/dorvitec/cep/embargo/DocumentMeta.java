package com.dorvitec.cep.embargo;

import java.util.Date;

/**
 * Meta-data of a document: the rules keep it under embargo until its publish date.
 */
public class DocumentMeta {
	private String name;
	private boolean published;
	private Date creationDate;
	private Date publishDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	// The report that JMSWrapper sends
	@Override
	public String toString() {
		return "DocumentMeta [name=" + name + ", published=" + published + ", creationDate="
				+ creationDate + ", publishDate=" + publishDate + "]";
	}

}
