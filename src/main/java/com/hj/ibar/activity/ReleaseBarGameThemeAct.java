/*
 * An activity with no members of its own, inheriting WBaseAct's behaviour.
 */
package com.hj.ibar.activity;

public class ReleaseBarGameThemeAct extends WBaseAct {

}
