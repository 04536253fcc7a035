/*
 * Empty class with no fields or methods, so it carries only its type.
 */
package com.lorberix.malesocialbase.model.login;

public class ForgetBean
{
}
