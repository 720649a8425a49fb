package com.selrotia.holly.app;

/**
 * The application under test. Robolectric calls onTerminate after every test, and
 * HollyApplication's ends the process: here it is only counted.
 */
public class TestHollyApplication extends HollyApplication {

	public int terminated;

	@Override
	public void onTerminate() {
		terminated++;
	}
}
