/*
 * Base for models; Callback returns results as untyped varargs.
 */
package com.renbenix.camera360.base;

public abstract class BaseModel {
    public interface Callback {
        public void onExecute(Object... param);
    }
}
