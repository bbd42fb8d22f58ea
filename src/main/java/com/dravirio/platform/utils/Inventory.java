/*
 * Keeps the list it is given by reference, so getAllPurchases returns that same list, not a copy.
 */
package com.dravirio.platform.utils;

import java.util.List;

/**
 * The purchases the user owns, as listed by Google Play and verified with the app's public key.
 */
public class Inventory
{
	List<Purchase> mPurchases;

	Inventory(List<Purchase> purchases)
	{
		mPurchases = purchases;
	}
	public List<Purchase> getAllPurchases() { return mPurchases; }
}
