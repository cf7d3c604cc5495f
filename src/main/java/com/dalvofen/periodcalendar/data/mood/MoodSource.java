/*
 * Gives callers moods filtered by their numeric type.
 */
package com.dalvofen.periodcalendar.data.mood;

import com.dalvofen.periodcalendar.model.Mood;

import java.util.List;

public interface MoodSource {
    List<Mood> getMoodsByType(int type);
}
