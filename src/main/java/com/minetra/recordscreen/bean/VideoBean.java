/*
 * Holds one video row for greenDAO. VideoBeanDao maps each field to a column of VIDEO_BEAN. It
 * fills beans through the seven-argument constructor when reading, and reads them back through the
 * getters when binding an insert or update. Every value apart from the key is a display string, so
 * sizes, times and lengths are stored already formatted.
 */
package com.minetra.recordscreen.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A video in the 视频 list: a recording in AppConstant.rootDir, or a device video from MediaStore.
 */
@Entity
public class VideoBean {

    /**
     * Null until the bean is inserted; VideoBeanDao.updateKeyAfterInsert then writes the row id
     * here. While it is null the key column is left unbound, so SQLite picks the next id.
     */
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String createTime;
    /** Readable size, as UtilsHelp.getSize gives it. */
    private String size;
    /** Path of the video file. */
    private String location;
    /** Path of the thumbnail. */
    private String header;
    /** Readable length, such as "2分5秒". */
    private String timeLengh;

    /**
     * The argument order matches column order 0 to 6, which VideoBeanDao.readEntity relies on when
     * it builds a bean from a cursor.
     */
    public VideoBean(Long id, String name, String createTime, String size, String location,
            String header, String timeLengh) {
        this.id = id;
        this.name = name;
        this.createTime = createTime;
        this.size = size;
        this.location = location;
        this.header = header;
        this.timeLengh = timeLengh;
    }

    public VideoBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSize() {
        return this.size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getHeader() {
        return this.header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTimeLengh() {
        return this.timeLengh;
    }

    public void setTimeLengh(String timeLengh) {
        this.timeLengh = timeLengh;
    }
}
