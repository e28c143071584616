package com.fenralor.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetroDbVersion {

    @SerializedName("version")
    @Expose
    private Integer version;
    @SerializedName("filename")
    @Expose
    private String filename;
    @SerializedName("liteUrl")
    @Expose
    private String liteUrl;
    /**
     * liteUrl and liteFileName form a second download pair beside url and filename, and each is
     * read from its own key.
     */
    @SerializedName("liteFileName")
    @Expose
    private String liteFileName;
    @SerializedName("url")
    @Expose
    private String url;

    /**
     * 
     * @return
     *     The version
     */
    public Integer getVersion() {
        return version;
    }

    /**
     * 
     * @param version
     *     The version
     */
    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * 
     * @return
     *     The filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * 
     * @param filename
     *     The filename
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * 
     * @return
     *     The liteUrl
     */
    public String getLiteUrl() {
        return liteUrl;
    }

    /**
     * 
     * @param liteUrl
     *     The liteUrl
     */
    public void setLiteUrl(String liteUrl) {
        this.liteUrl = liteUrl;
    }

    /**
     * 
     * @return
     *     The liteFileName
     */
    public String getLiteFileName() {
        return liteFileName;
    }

    /**
     * 
     * @param liteFileName
     *     The liteFileName
     */
    public void setLiteFileName(String liteFileName) {
        this.liteFileName = liteFileName;
    }

    /**
     * 
     * @return
     *     The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 
     * @param url
     *     The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
