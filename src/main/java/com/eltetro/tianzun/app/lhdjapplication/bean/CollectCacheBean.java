package com.eltetro.tianzun.app.lhdjapplication.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Offline copy of one page of the 我的收藏 list: the raw server reply for that page number.
 */
@Table(name = "collect_cache")
public class CollectCacheBean {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "page")
    private int page;
    @Column(name = "content")
    private String content;

    public void setPage(int page) {
        this.page = page;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
