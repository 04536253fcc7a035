package com.lorberix.malesocialbase.model.login;

/**
 * Same fields as LoginBean, for a QQ or Weibo sign-in. The copied UserBean is not saved.
 */
public class ThirdPartyLoginBean extends LoginBean
{
}
