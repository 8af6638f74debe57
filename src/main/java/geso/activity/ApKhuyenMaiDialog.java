/*
 * Declares an empty class with no fields or methods.
 */
package geso.activity;

public class ApKhuyenMaiDialog
{
}
