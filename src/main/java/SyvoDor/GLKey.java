package SyvoDor;

/**
 * Key numbers returned by IsAnyKeyDown and WasAnyKeyPressed. A digit d is KEY_DIGIT0 + d.
 */
public interface GLKey {
	int KEY_UP = 1;
	int KEY_DOWN = 2;
	int KEY_LEFT = 3;
	int KEY_RIGHT = 4;
	int KEY_FIRE = 5;
	int KEY_DIGIT0 = 6;
	int KEY_LEFT_SOFTKEY = 18;
	int KEY_RIGHT_SOFTKEY = 19;
}
