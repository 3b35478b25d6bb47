/*
 * Declares an empty class with no fields or methods.
 */
package com.brilatec.senpaime;

public class UserAdapter {
}
