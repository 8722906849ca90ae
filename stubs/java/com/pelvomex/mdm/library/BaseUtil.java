/*
 * Stand-in for the base class of the pelvomex MDM library's utils.Util (com.pelvomex.mdm.library.BaseUtil).
 * Util uses none of its members, so it has none.
 */
package com.pelvomex.mdm.library;

public class BaseUtil {
}
