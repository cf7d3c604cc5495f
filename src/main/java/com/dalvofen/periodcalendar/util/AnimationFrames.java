/*
 * Builds three fixed, ordered tables of animation frames once and hands them out through a lazily
 * created singleton. Each entry pairs a drawable resource id from the generated R class with a
 * second integer. That integer is 37 for nearly every entry and larger for one entry in two of the
 * tables. The private constructor fills all three static lists by calling the three init methods,
 * and getInstance ensures that constructor runs at most once, so each list holds its entries
 * exactly once. Callers obtain the instance and then read a list through one of the three getters,
 * which return the shared lists directly.
 */
package com.dalvofen.periodcalendar.util;

import android.support.v4.util.Pair;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-instance state: all three lists are static, and the single instance exists only to
 * trigger their filling and to expose the getters.
 */
public class AnimationFrames {
    /**
     * Lazily set singleton reference. Being volatile, the write in getInstance publishes a fully
     * constructed object to threads that read it without taking the lock, including the list
     * entries added by the constructor.
     */
    private volatile static AnimationFrames instance;
    /**
     * Background table in play order: 54 entries, bg_00001 through bg_00054. The reference is
     * final and static so it never changes, and only initBackgroundFrames adds to it.
     */
    private static final List<Pair<Integer, Integer>> backgroundFrames = new ArrayList<>();
    /**
     * Welcome table: 78 entries, welcome_00000 through welcome_00070 followed by welcome_00104
     * through welcome_00110. The resources numbered in between are not listed.
     */
    private static final List<Pair<Integer, Integer>> welcomeFrames = new ArrayList<>();
    /**
     * The bg_anim table has 80 entries, bg_anim_00000 through bg_anim_00079, and every one has
     * second value 37.
     */
    private static final List<Pair<Integer, Integer>> bgAnimFrames = new ArrayList<>();
    /**
     * Private so only getInstance can build the object. The init calls append to static lists that
     * are never cleared, so each construction would add another full copy; running the constructor
     * once is what keeps the sizes at 54, 78 and 80. The three calls touch separate lists and do
     * not depend on each other's order.
     */
    private AnimationFrames(){
        initBackgroundFrames();
        initWelcomeFrames();
        initBgAnimFrames();
    }

    /**
     * Returns the single shared instance, creating it on first call with double-checked locking.
     * The unlocked check keeps later calls free of synchronization. The locked recheck stops two
     * threads that both saw null from each running the constructor and doubling the list contents.
     */
    public static AnimationFrames getInstance(){
        // Reads the volatile field once into a local, so the common path after creation does one
        // volatile read instead of two.
        AnimationFrames result = instance;
        if (result == null){
            synchronized (AnimationFrames.class){
                // Reread under the lock, since another thread may have finished construction
                // between the first check and acquiring the class monitor.
                result = instance;
                if (result == null){
                    // The constructor completes, filling the lists, before the volatile write, so
                    // a thread that later sees a non-null instance also sees every added entry.
                    instance = result = new AnimationFrames();
                }
            }
        }
        return result;
    }
// BG Frame
    private void initBackgroundFrames(){
        // Index 0 holds bg_00001, because this table has no bg_00000 entry, unlike the other two
        // tables, which start at 00000. Entries are read by position, so the order of the adds
        // here is the order of the list.
        backgroundFrames.add(new Pair<>(R.drawable.bg_00001, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00002, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00003, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00004, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00005, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00006, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00007, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00008, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00009, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00010, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00011, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00012, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00013, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00014, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00015, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00016, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00017, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00018, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00019, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00020, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00021, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00022, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00023, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00024, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00025, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00026, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00027, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00028, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00029, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00030, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00031, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00032, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00033, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00034, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00035, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00036, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00037, 37));
        // This is the one entry in this table whose second value is not 37: bg_00038 at index 37
        // gets 999. Summing the table's second values gives 53 times 37 plus 999, that is 1961
        // plus 999, which is 2960.
        backgroundFrames.add(new Pair<>(R.drawable.bg_00038, 999));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00039, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00040, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00041, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00042, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00043, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00044, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00045, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00046, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00047, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00048, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00049, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00050, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00051, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00052, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00053, 37));
        backgroundFrames.add(new Pair<>(R.drawable.bg_00054, 37));
    }
    // Welcome frame
    private void initWelcomeFrames(){
        // Indices 0 to 70 map one to one to welcome_00000 through welcome_00070, so up to that
        // point a resource's number equals its list index.
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00000, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00001, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00002, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00003, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00004, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00005, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00006, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00007, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00008, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00009, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00010, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00011, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00012, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00013, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00014, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00015, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00016, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00017, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00018, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00019, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00020, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00021, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00022, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00023, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00024, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00025, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00026, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00027, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00028, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00029, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00030, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00031, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00032, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00033, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00034, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00035, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00036, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00037, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00038, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00039, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00040, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00041, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00042, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00043, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00044, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00045, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00046, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00047, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00048, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00049, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00050, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00051, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00052, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00053, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00054, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00055, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00056, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00057, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00058, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00059, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00060, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00061, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00062, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00063, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00064, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00065, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00066, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00067, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00068, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00069, 37));
        // At index 70, this is the only welcome entry with a second value other than 37 (1221).
        // Summing the table gives 77 times 37 plus 1221, that is 2849 plus 1221, which is 4070.
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00070, 1221));
        // Resource numbering jumps from 00070 to 00104 here, so from index 71 on the list index no
        // longer matches the number in the name: welcome_00104 sits at index 71 and welcome_00110
        // at index 77, the last.
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00104, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00105, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00106, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00107, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00108, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00109, 37));
        welcomeFrames.add(new Pair<>(R.drawable.welcome_00110, 37));
    }

    /**
     * Fills the bg_anim table with 80 entries in numeric order, all with second value 37. The list
     * index therefore equals the number in each resource name, and the second values sum to 80
     * times 37, which is 2960, the same total as the background table.
     */
    private void initBgAnimFrames(){
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00000, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00001, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00002, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00003, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00004, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00005, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00006, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00007, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00008, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00009, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00010, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00011, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00012, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00013, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00014, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00015, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00016, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00017, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00018, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00019, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00020, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00021, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00022, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00023, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00024, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00025, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00026, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00027, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00028, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00029, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00030, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00031, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00032, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00033, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00034, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00035, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00036, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00037, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00038, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00039, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00040, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00041, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00042, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00043, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00044, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00045, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00046, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00047, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00048, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00049, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00050, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00051, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00052, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00053, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00054, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00055, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00056, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00057, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00058, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00059, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00060, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00061, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00062, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00063, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00064, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00065, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00066, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00067, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00068, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00069, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00070, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00071, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00072, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00073, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00074, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00075, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00076, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00077, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00078, 37));
        bgAnimFrames.add(new Pair<>(R.drawable.bg_anim_00079, 37));
    }

    /**
     * Returns the static list itself, not a copy, so any add, remove or set by one caller changes
     * what every other caller of this getter sees. The list is a plain ArrayList with no locking
     * of its own. Reads after getInstance returns see the entries published there.
     */
    public List<Pair<Integer, Integer>> getBackgroundFrames() {
        return backgroundFrames;
    }
    /**
     * Shares the welcome list in the same way as the background getter. Past index 70 an entry's
     * index is no longer the number in its resource name, because of the jump in numbering.
     */
    public List<Pair<Integer, Integer>> getWelcomeFrames() {
        return welcomeFrames;
    }
    /**
     * Returns the shared 80-entry bg_anim list, again the live static field rather than a copy.
     */
    public List<Pair<Integer, Integer>> getBgAnimFrames() {
        return bgAnimFrames;
    }
}
