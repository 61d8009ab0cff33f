/*
 * Paging metadata: current page, page count, page size and total count. The fields are public, and
 * only pageCount has a getter.
 */
package com.pelvora.hzs.bean;

/**
 * 分页元数据
 */
public class Meta {
	public int currentPage;
	public int pageCount;
	public int perPage;
	public int totalCount;

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
