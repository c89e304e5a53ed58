/*
 * Reaches private fields by reflection. resetGame restores the static race state, which otherwise
 * carries over between tests that run in one JVM.
 */
package gameplay.dev.carracing;

import java.lang.reflect.Field;

/**
 * Reads and sets the private state that the game keeps to itself; a Class target means a static
 * field.
 */
final class Fields {
	private Fields() {
	}

	/** The game's static state, as a new process starts with it. */
	static void resetGame() throws ReflectiveOperationException {
		MainActivity.gameView = null;
		MainActivity.gameState = 0;
		set(RaceView.class, "sensorAxis", -1);
		set(RaceView.class, "score", 0);
		set(RaceView.class, "nextBonusScore", 1000);
		set(RaceView.class, "bonusPayout", 0);
		RaceView.bonusReached = false;
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object target, String name) throws ReflectiveOperationException {
		// The cast is unchecked; a wrong T fails only where the caller uses the value.
		return (T) field(target, name).get(target);
	}

	static void set(Object target, String name, Object value) throws ReflectiveOperationException {
		field(target, name).set(target, value);
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		// getDeclaredField looks only at the exact class, so a field inherited from a superclass
		// is not found and NoSuchFieldException propagates.
		Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
