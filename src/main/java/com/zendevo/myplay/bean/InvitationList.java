/*
 * Declares an empty class with no fields or methods.
 */
package com.zendevo.myplay.bean;

public class InvitationList{
}
