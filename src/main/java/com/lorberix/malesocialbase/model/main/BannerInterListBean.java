/*
 * Holds up to five BannerBean slots as separate named fields rather than as a list, so each one is
 * read and set through its own accessor pair. A slot that is never set stays null, so callers must
 * check each one.
 */
package com.lorberix.malesocialbase.model.main;

public class BannerInterListBean
{
    /**
     * Nothing here ties a slot number to BannerBean.sequence; the slots are independent.
     */
    private BannerBean banner1;
    private BannerBean banner2;
    private BannerBean banner3;
    private BannerBean banner4;
    private BannerBean banner5;

    public BannerBean getBanner1()
    {
        return banner1;
    }

    public void setBanner1(BannerBean banner1)
    {
        this.banner1 = banner1;
    }

    public BannerBean getBanner2()
    {
        return banner2;
    }

    public void setBanner2(BannerBean banner2)
    {
        this.banner2 = banner2;
    }

    public BannerBean getBanner3()
    {
        return banner3;
    }

    public void setBanner3(BannerBean banner3)
    {
        this.banner3 = banner3;
    }

    public BannerBean getBanner4()
    {
        return banner4;
    }

    public void setBanner4(BannerBean banner4)
    {
        this.banner4 = banner4;
    }

    public BannerBean getBanner5()
    {
        return banner5;
    }

    public void setBanner5(BannerBean banner5)
    {
        this.banner5 = banner5;
    }
}
