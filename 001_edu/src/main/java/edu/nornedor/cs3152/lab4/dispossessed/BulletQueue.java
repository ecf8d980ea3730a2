/*
 * Keeps a fixed ring of pooled bullets that are reused instead of created on each shot. addBullet
 * advances tail and allocates that slot, first retiring the oldest bullet at head when the ring is
 * full. update and clear retire bullets from head. They only mark bullets, so each change takes
 * effect on that bullet's next update.
 */
package edu.nornedor.cs3152.lab4.dispossessed;

public class BulletQueue {

	private static final int MAX_BULLETS = 50;

	// Statically allocated for live bullets
	private BulletObject[] queue = new BulletObject[MAX_BULLETS];

	private int head = 0;
	/**
	 * tail starts at -1 so the first add lands in slot 0.
	 */
	private int tail = -1;
	private int size = 0;

	public BulletQueue(float scalex, float scaley) {
		for (int ii = 0; ii < MAX_BULLETS; ++ii) {
			queue[ii] = new BulletObject(BulletType.BASIC, scalex, scaley);
			queue[ii].setActive(false);
		}
	}

	public BulletObject[] getAll() {
		return queue;
	}

	public void addBullet(UnitObject owner, float scalex, float scaley) {
		// Remove one bullet if needed
		if (size == MAX_BULLETS) {
			queue[head].markActive(false);
			head = (head + 1) % MAX_BULLETS;
			size--;
		}

		// Add next bullet
		tail = (tail + 1) % MAX_BULLETS;
		queue[tail].allocate(owner, owner.getShootPosition().x, owner.getShootPosition().y, scalex, scaley,
					owner.getShootDirection(), owner.getBulletType());
		queue[tail].markActive(true);
		size++;
	}

	public void clear() {
		while (size > 0) {
			queue[head].markActive(false);
			head = (head + 1) % MAX_BULLETS;
			size--;
		}
	}

	public void update(float dt) {
		// Stops at the first head bullet still within its maximum age; slots after it are not
		// examined.
		while (size > 0 && queue[head].getMaxAge() >= 0 && queue[head].getAge() > queue[head].getMaxAge()) {
			queue[head].markActive(false);
			head = (head + 1) % MAX_BULLETS;
			size--;
		}
	}
}
