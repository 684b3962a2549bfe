package draridor.model.location;

/**
 * One directed edge of the distance input: its difficulty level, its distance and its travel time
 * in minutes.
 */
public class Distance {

    private int difficultLevel;
    private double distance;
    private int travelTime;

    public Distance(int difficultLevel, double distance, int travelTime) {
        this.difficultLevel = difficultLevel;
        this.distance = distance;
        this.travelTime = travelTime;
    }

    public int getDifficultLevel() {
        return difficultLevel;
    }

    public double getDistance() {
        return distance;
    }

    public int getTravelTime() {
        return travelTime;
    }
}
