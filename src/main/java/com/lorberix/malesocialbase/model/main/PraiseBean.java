/*
 * Empty class with no fields or methods; only its type is used.
 */
package com.lorberix.malesocialbase.model.main;

public class PraiseBean
{
}
