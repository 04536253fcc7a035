/*
 * Plain holder for one piece of a question body, read and written only through its accessors;
 * which fields hold values depends on type, since a text piece has font and content while an image
 * piece has url, width and height.
 */
package com.lorberix.malesocialbase.model.main;

/**
 * One piece of a question body: "type":"text","font":"14","content":"..." or
 * "type":"img","url":"...","width":"..","height":"..". Built locally with Gson, not a
 * server answer of its own. Numbers are kept as strings and parsed by the views.
 */
public class ContentBean
{
    private String type; // "text" 或 "img"
    private String font; // 字号，如 "14"
    /**
     * The text of a "text" piece; an "img" piece leaves it unset.
     */
    private String content;
    private String url; // 图片地址
    /**
     * Set together with url and height, and only on an "img" piece.
     */
    private String width;
    private String height;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getFont()
    {
        return font;
    }

    public void setFont(String font)
    {
        this.font = font;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getWidth()
    {
        return width;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public String getHeight()
    {
        return height;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }
}
