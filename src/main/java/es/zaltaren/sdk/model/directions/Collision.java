package es.zaltaren.sdk.model.directions;

/**
 * Carries the information about the collision check results.
 */
public class Collision {
    /**
     * Defaults to false, so a new instance reports no collision until it is set.
     */
    public boolean colliding = false;

    /**
     * Says whether or not there is currently a collision.
     * @return true if colliding.
     */
    public boolean isColliding() {
        return colliding;
    }

    /**
     * Sets the flag that indicates whether or not there is currently a collision.
     * @param colliding true if colliding.
     */
    public void setColliding(boolean colliding) {
        this.colliding = colliding;
    }
}
