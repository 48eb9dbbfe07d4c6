/*
 * Base class whose isEnabled reports false unless a subclass overrides it.
 */
package com.jallatix.android;

abstract class BooleanFlag {

   public boolean isEnabled() {
      return false;
   }
}
