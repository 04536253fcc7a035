/*
 * Holds isPraised as a String, not a boolean, with a plain getter and setter.
 */
package com.lorberix.malesocialbase.model.main;

public class PraiseCheckingBean
{
    private String isPraised;

    public String getIsPraised()
    {
        return isPraised;
    }

    public void setIsPraised(String isPraised)
    {
        this.isPraised = isPraised;
    }
}
