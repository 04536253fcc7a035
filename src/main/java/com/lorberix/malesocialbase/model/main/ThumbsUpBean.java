package com.lorberix.malesocialbase.model.main;

/**
 * Has no fields, so an instance carries only its type.
 */
public class ThumbsUpBean
{
}
