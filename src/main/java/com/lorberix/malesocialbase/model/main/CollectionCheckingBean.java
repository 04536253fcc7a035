/*
 * Carries whether one item is collected for the current user: the text flag, plus the record id
 * needed to undo that collection, both held through plain accessors.
 */
package com.lorberix.malesocialbase.model.main;

public class CollectionCheckingBean
{
    /**
     * "Y" when collected; compare it as text.
     */
    private String isCollected;
    /**
     * The collection record id, which is what cancelling a collection sends.
     */
    private int id;

    public String getIsCollected()
    {
        return isCollected;
    }

    public void setIsCollected(String isCollected)
    {
        this.isCollected = isCollected;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }
}
