package com.lorberix.malesocialbase.model.register;

import com.lorberix.malesocialbase.model.login.LoginBean;

/**
 * Same fields as LoginBean. RegisterActivity copies them into the UserBean it saves.
 */
public class RegisterBean extends LoginBean
{
}
