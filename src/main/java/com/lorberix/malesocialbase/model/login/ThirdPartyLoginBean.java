package com.lorberix.malesocialbase.model.login;

/**
 * Same fields as LoginBean, for a QQ or Weibo sign-in.
 */
public class ThirdPartyLoginBean extends LoginBean
{
}
