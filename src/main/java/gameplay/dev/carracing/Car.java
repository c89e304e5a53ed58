/*
 * Simulates one car per frame. update can pick accelerate or brake from the gap to the car that
 * view.findNeighbour returns, steps speed through accelerationTable and moves distance by
 * direction times speed times frameScale. It then applies tilt steering, clamps the car to the
 * road and recomputes its lanes. checkCollision uses getBounds, which places distance relative to
 * view.getDistance(), to push overlapping cars apart.
 */
package gameplay.dev.carracing;

import android.graphics.Rect;

public class Car {
    private RaceView view;
    /**
     * A positive value only switches acceleration on: update replaces it with the table entry for
     * the current speed divided by 54, while the negative values from brake and coast are added
     * unchanged.
     */
    public double acceleration;
    public double speed;
    private int maxSpeed = 0;
    public boolean isPlayer = false;
    public boolean collided = false;
    public boolean braking = false;
    public int direction; // 1 or -1, sign of travel along the road
    public int xPosition;
    public int carType = 0; // 0..7, picks an image
    public int leftLane = 0; // 0..3
    public int rightLane = -1;
    public int steering = 0;
    /**
     * getBounds draws the car at view.getDistance() - distance + carY, so a larger distance puts
     * it higher on screen.
     */
    public long distance = 0;

    /**
     * Indexed by the truncated speed after the maxSpeed clamp, so its 56 entries cover speeds 0 to
     * 55 and maxSpeed must stay at or below 55. Example: speed 10.4 uses 5.4, giving 5.4 / 54 =
     * 0.1 per frame.
     */
    private double[] accelerationTable = {30, 25, 20, 15, 10, 5,
            2.8, 3, 3.2, 5.1, 5.4, 5.699999999999999, 8.0, 8.4, 8.4,
            2.0, 1.9, 1.8, 1.7, 1.3, 1.4, 1.5, 1.6, 1.7, 1.8,
            1.7, 1.5, 1.4, 1.3, 1.2, 1.1, 1, .9, .8, .7,
            .6, .6, .5, .5, .5, .5, .5, .5, .5, .5, .5, .5, .5,
            .5, .5, .5, .5, .5, .5, .5, .5};


    private float frameScale = 0;
    public boolean paidOut = false;

    public Car(RaceView rv, int CarType, int LeftLane, int MaxSpeed,
               long Distance, double Speed, double Acceleration, int XPosition,
               int Direction, boolean ImPlayer, float theFrameScale) {
        view = rv;
        speed = 0.5;
        acceleration = 0.5;
        direction = 1;
        leftLane = LeftLane;
        maxSpeed = MaxSpeed;
        distance = Distance;
        speed = Speed;
        acceleration = Acceleration;
        xPosition = XPosition;
        carType = CarType;
        direction = Direction;
        isPlayer = ImPlayer;

        frameScale = theFrameScale;
    }

    public Rect getBounds() {
        // Insets a tenth of the car width on the left and a fifth on the right; with width 60 the
        // box spans xPosition + 6 to xPosition + 48. A twelfth of the height comes off the bottom
        // for direction 1 and off the top otherwise.
        if (direction == 1)
            return new Rect(xPosition + view.getCarWidth() / 10, (int) (view.getDistance() - distance + view.carY),
                    xPosition + view.getCarWidth() - (view.getCarWidth() / 10 * 2),
                    (int) (view.getDistance() - distance + view.carY + view.getCarHeight()
                            - view.getCarHeight() / 12));
        else
            return new Rect(xPosition + view.getCarWidth() / 10, (int) (view.getDistance() - distance + view.carY + view
                    .getCarHeight() / 12), xPosition + view.getCarWidth() - (view.getCarWidth() / 10 * 2),
                    (int) (view.getDistance() - distance + view.carY + view
                            .getCarHeight()));
    }

    public void update(double tilt, boolean controlSpeed) {
        if (controlSpeed) {
            Car neighbour = view.findNeighbour(this);
            if (neighbour == null) {
                accelerate();
            } else {
                if (direction == 1) {
                    // Within three car heights of the car ahead, this car brakes, and the
                    // neighbour (unless it is the player) gains one unit of maxSpeed per frame,
                    // capped at the player's limit minus 4.
                    if (neighbour.distance - distance < view.getCarHeight() * 3) {
                        if (neighbour != view.player)
                            neighbour.maxSpeed = neighbour.maxSpeed + 1;
                        if (neighbour.maxSpeed > view.player.maxSpeed - 4 && neighbour != view.player)
                            neighbour.maxSpeed = view.player.maxSpeed - 4;
                        brake();
                    } else {
                        accelerate();
                    }
                } else {
                    if (distance - neighbour.distance < view.getCarHeight() * 3) {
                        if (neighbour != view.player)
                            neighbour.maxSpeed = neighbour.maxSpeed + 1;
                        if (neighbour.maxSpeed > view.player.maxSpeed - 4 && neighbour != view.player)
                            neighbour.maxSpeed = view.player.maxSpeed - 4;
                        brake();
                    } else {
                        accelerate();
                    }
                }
            }
        }

        // inertia
        if (speed > maxSpeed) {
            acceleration = 0;
            speed = maxSpeed;
        }
        if (acceleration > 0.0) {
            acceleration = accelerationTable[(int) speed] / 54;
        }

        speed = speed + acceleration;

        if (speed < 0.0) {
            speed = 0;
        }

        // The long cast truncates toward zero: at frameScale 1, distance 100 with speed 0.6 stays
        // 100 for direction 1 but becomes 99 for direction -1.
        distance = (long) ((distance + (direction * speed) * frameScale));

        // motion
        steering = 0;
        if (tilt < -0.15 || tilt > 0.15) { // turning
            if (speed > 1) {
                // Example: speed 12 and tilt 0.5 give 12 / 10 * 0.5 * 4 = 2.4 before frameScale;
                // below speed 5 the gain is halved, and either way the result is capped at ±10.
                double delta = speed / 10 * tilt * 4;
                // slow turns only at slow speeds
                if (speed < 5) delta = speed / 20 * tilt * 4;
                if (speed > 20) {
                    speed -= Math.abs(delta) / 50;
                    // A car held at maxSpeed gets a small positive acceleration back, so the table
                    // lookup resumes on the next update.
                    if (acceleration == 0.0) acceleration = .01;
                }
                if (delta > 10) delta = 10;
                if (delta < -10) delta = -10;
                xPosition = (int) (xPosition + delta * frameScale);

                steering = (int) (((tilt) * 1.7));
                if (steering > 7) steering = 7;
                if (steering < -7) steering = -7;
            }
        }

        if (xPosition < view.roadLeft) { // moved off left of road
            xPosition = view.roadLeft;
            steering = 0;
        }
        if (xPosition > view.roadRight) { // moved off right
            xPosition = view.roadRight;
            steering = 0;
        }

        // Lanes are quarters of the road, counted from its left edge. With view width 1000 and
        // road width 400 the road starts at 300, so xPosition 450 gives lane (450 - 300) / 100 =
        // 1.
        leftLane = ((xPosition - (view.getWidth() / 2 - view.getRoadWidth() / 2)) /
                (view.getRoadWidth() / 4));
        rightLane = (((xPosition + view.getCarWidth()) - (view.getWidth() / 2 - view.getRoadWidth() / 2)) /
                (view.getRoadWidth() / 4));
    }

    public void checkCollision(Car anotherCar) {// checking for collision with
        // other cars

        if (getBounds().intersect(anotherCar.getBounds())) {
            view.applyGas(!collided);
            collided = true;
            if (direction == 1) {

                // This is a rear hit when this car is ahead by more than two thirds of a car
                // height. It jumps forward by half the other car's speed; the other car loses a
                // tenth of its speed and is placed behind.
                if (distance > anotherCar.distance + view.getCarHeight() - view.getCarHeight() / 3)// rear
                // collision
                {
                    distance = distance + ((int) anotherCar.speed / 2);
                    update(0.0, true);
                    anotherCar.speed = anotherCar.speed - anotherCar.speed / 10;
                    anotherCar.distance = distance - view.getCarHeight() - ((int) anotherCar.speed / 2);
                } else {
                    // Side contact: the other car loses a twentieth of its speed and is moved so
                    // it overlaps by a tenth of a car width on its own side; equal xPosition
                    // leaves it in place.
                    anotherCar.speed = (anotherCar.speed - anotherCar.speed / 20);
                    if (xPosition < anotherCar.xPosition)
                        anotherCar.xPosition = xPosition + view.getCarWidth() - view.getCarWidth() / 10;
                    if (xPosition > anotherCar.xPosition)
                        anotherCar.xPosition = xPosition - view.getCarWidth() + view.getCarWidth() / 10;
                }
            }

            if (direction == -1) {

                if (distance > anotherCar.distance + view.getCarHeight() - view.getCarHeight() / 3)// rear
                // collision
                {
                    distance = distance - ((int) anotherCar.speed / 2 - 10);
                    update(0.0, true);
                    anotherCar.speed = anotherCar.speed / 2;
                    anotherCar.distance = distance - view.getCarHeight() - 5 - ((int) anotherCar.speed / 2);
                } else {
                    anotherCar.speed = (anotherCar.speed - anotherCar.speed / 20);
                    if (xPosition < anotherCar.xPosition)
                        anotherCar.xPosition = xPosition + view.getCarWidth() - view.getCarWidth() / 10;
                    if (xPosition > anotherCar.xPosition)
                        anotherCar.xPosition = xPosition - view.getCarWidth() + view.getCarWidth() / 10;
                }

            }
        }
    }

    public void coast() {
        braking = false;
        acceleration = -.35;
    }

    public void brake() {
        braking = true;
        acceleration = -1.05;
    }

    public void accelerate() {
        braking = false;
        acceleration = 0.07;
    }
}
