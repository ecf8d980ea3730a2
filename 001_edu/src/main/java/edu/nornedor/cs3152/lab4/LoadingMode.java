package edu.nornedor.cs3152.lab4;

/**
 * A loading screen that GDXRoot declares and disposes; the menu does the loading.
 */
public class LoadingMode {
	public void dispose() {
	}
}
