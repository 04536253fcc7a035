/*
 * Declares a type with no fields or methods, so an instance carries no data.
 */
package com.lorberix.malesocialbase.model.settings;

public class ImageUploadingBean {
}
