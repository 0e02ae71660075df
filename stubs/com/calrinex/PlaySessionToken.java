package com.calrinex;

/** Stand-in for the Calrinex SDK: names one play session of the ScoreManager. */
public class PlaySessionToken {
}
