package com.ralvivan;

/**
 * Computes, for a given day and position, the two times at which the sun
 * passes the altitude {@link #SUN_ALTITUDE_RAD}. Times are Unix milliseconds (UTC).
 */
public class SolarCalculator {

    // result codes stored in status
    public static final int STATUS_PRESENT = 1;
    public static final int STATUS_ABSENT = 0;

    // degrees to radians
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);
    // transit estimate correction
    public static final float JULIAN_CORRECTION = 0.0009f;
    // angle of sun below horizon (for sunrise/sunset limits)
    public static final float SUN_ALTITUDE_RAD = -0.10471976f;
    // mean anomaly to equation-of-center correction
    public static final float EQUATION_CENTER_1 = 0.0334196f;
    // mean anomaly to equation-of-center correction
    public static final float EQUATION_CENTER_2 = 0.000349066f;
    // mean anomaly to equation-of-center correction
    public static final float EQUATION_CENTER_3 = 5.236e-06f;
    // obliquity of the ecliptic
    public static final float OBLIQUITY = 0.4092797f;
    // the unix-millisecond timestamp of the J2000 date
    public static final long J2000_MILLIS = 946728000000L;

    /**
     * Created lazily by getInstance; every calculate overwrites status and times for all holders.
     */
    public static SolarCalculator instance = null;

    /**
     * Zero, which is STATUS_ABSENT, until the first calculate.
     */
    public int status;        // status according to STATUS_* codes
    public long sunriseMillis;
    public long sunsetMillis;

    public static SolarCalculator getInstance() {
        if (instance == null) {
            instance = new SolarCalculator();
        }
        return instance;
    }


    /**
     * Computes the event times of the day containing {@code todayMillis} at the
     * given position and sets {@link #status} for that moment.
     */
    public void calculate(long todayMillis, double northLatitude,
                          double eastLongitude) {
        // days elapsed since J2000
        float julianDays = (todayMillis - J2000_MILLIS) / ((float) 24 * 60 * 60 * 1000);
        // mean anomaly in radians
        float anomalyRad = 0.01720197f * julianDays + 6.24006f;
        // ecliptic longitude: mean anomaly, equation of center, perihelion and PI
        double sun = EQUATION_CENTER_1 * Math.sin(anomalyRad) + anomalyRad
                + EQUATION_CENTER_2 * Math.sin(anomalyRad * 2)
                + EQUATION_CENTER_3 * Math.sin(anomalyRad * 3)
                + 1.796593063 + Math.PI;
        // solar transit in days since J2000
        double julianEventTime =
                Math.round(julianDays - JULIAN_CORRECTION + eastLongitude / 360)
                        + JULIAN_CORRECTION
                        - eastLongitude / 360
                        + 0.0053 * Math.sin(anomalyRad)
                        - 0.0069 * Math.sin(sun * 2);
        // declination of the sun and cosine of the hour angle
        double declination = Math.asin(Math.sin(sun) * Math.sin(OBLIQUITY));
        // Latitude is in degrees and converted here, while longitude stays in degrees and is
        // divided by 360 above; 90 east shifts transit by 0.25 day.
        double hourAngleCos = (Math.sin(SUN_ALTITUDE_RAD) - Math.sin(northLatitude * DEG_TO_RAD) * Math.sin(declination)) /
                (Math.cos(northLatitude * DEG_TO_RAD) * Math.cos(declination));
        // the sun does not reach the altitude on this day
        if (hourAngleCos >= 1) {
            // Returning here keeps acos away from values outside -1..1, where it gives NaN; both
            // times are then -1.
            status = STATUS_PRESENT;
            sunriseMillis = -1;
            sunsetMillis = -1;
            return;
        } else if (hourAngleCos <= -1) {
            status = STATUS_ABSENT;
            sunriseMillis = -1;
            sunsetMillis = -1;
            return;
        }
        // hour angle as a fraction of a day
        double hourAngle = (float) (Math.acos(hourAngleCos) / (Math.PI * 2));
        // hourAngle is acos/2π, 0 to 0.5 day; a cosine of 0 gives 0.25 day, 21,600,000 ms from
        // transit.
        sunriseMillis = Math.round((julianEventTime + -hourAngle) * (24 * 60 * 60 * 1000)) + J2000_MILLIS;
        sunsetMillis = Math.round((julianEventTime + hourAngle) * (24 * 60 * 60 * 1000)) + J2000_MILLIS;
        // Absent only when todayMillis lies strictly between the two times; equality counts as
        // present.
        if (sunriseMillis < todayMillis && sunsetMillis > todayMillis) {
            status = STATUS_ABSENT;
            return;
        }
        status = STATUS_PRESENT;
    }

}
