/*
 * Persistent record of one selectable entry (a mood, symptom, sexual-activity or flow-intensity
 * option), identified by a fixed string id and tagged with an integer category. ORMLite stores it
 * in the moods table keyed by the id, and Android Parcelable support lets it move between
 * components. getName maps the id to a localized label through a string switch, and the constants
 * declared here serve as the stored ids, the switch labels and the column names, so all of these
 * must agree. The category int is stored and parceled, but this class never checks it against the
 * type constants.
 */
package com.dalvofen.periodcalendar.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

/**
 * The table name and the ID/TYPE column names below are the strings ORMLite maps to, so changing
 * any of them changes the table or column the class reads and writes.
 */
@DatabaseTable(tableName = "moods")
public class Mood implements Parcelable {

	public static final String ID = "id_mood";
	public static final String TYPE = "type_mood";

	/**
	 * Category codes held in mType, running from 4 to 12 with no gaps. Nothing in this class ties
	 * a given id to one of these codes, so the pairing is whatever the caller passes to the
	 * constructor.
	 */
	public static final int GOOD_MOOD = 4;
	public static final int BAD_MOOD = 5;
	public static final int HEAD_PROBLEMS = 6;
	public static final int BODY_SYMPTOMS = 7;
	public static final int FEMALE_HEALTH = 8;
	public static final int ABDOMINAL_SYMPTOMS = 9;
	public static final int MENTAL_SYMPTOMS = 10;
	public static final int SEXUAL_ACTIVITY = 11;
	public static final int FLOW_INTENSITY = 12;

	/**
	 * String ids stored as the primary key and used as case labels in getName. Each value must
	 * stay unique: two equal constants would be duplicate case labels and the switch would not
	 * compile.
	 */
	public static final String DYNAMIC = "dynamic";
	public static final String CALM = "calm";
	public static final String RELAXED = "relaxed";
	public static final String CONFIDENT = "confident";
	public static final String EXCITED = "excited";
	public static final String IN_LOVE = "in_love";
	public static final String PLAYFUL = "playful";
	public static final String JOYFUL = "joyful";
	public static final String HAPPY = "happy";

	public static final String MOODY = "moody";
	public static final String FRUSTRATED = "frustrated";
	public static final String SAD = "sad";
	public static final String ANGRY = "angry";
	public static final String NERVOUS = "nervous";
	public static final String SLEEPY = "sleepy";
	public static final String TORMENTED = "tormented";
	public static final String EXHAUSTED = "exhausted";
	public static final String INDIFFERENT = "indifferent";
	public static final String WORRIED = "worried";

	public static final String SENSITIVE = "sensitive";

	public static final String ACNE = "acne";
	public static final String BACKACHE = "backache";
	public static final String CONSTIPATION = "constipation";
	public static final String MOODINESS = "moodiness";
	public static final String ILLNESS = "illness";
	public static final String INSOMNIA = "insomnia";
	public static final String HEADACHES = "headaches";
	public static final String NOSE_BLEEDING = "nose_bleeding";
	public static final String BREAST_PAIN = "breast_pain";
	public static final String CRAMPS = "cramps";
	public static final String DIZZINESS = "dizziness";
	public static final String DIARREA = "diarrhea";
	public static final String EDEMA = "edema";
	public static final String SORE_THROAT = "sore_throat";
	public static final String TOOTHACHE = "toothache";
	public static final String GAS = "gas";
	public static final String DRY = "dry";
	public static final String STOMACHACHE = "stomachache";
	public static final String BLOODY_DISCHARGE = "bloody_discharge";
	public static final String QUEASINESS = "queasiness";
	public static final String ANXIETY = "anxiety";
	public static final String CHEESY_DISCHARGE = "cheesy_discharge";
	public static final String STICKY_DISCHARGE = "sticky_discharge";
	public static final String MELANCHOLY = "melancholy";
	public static final String FOUL_SMELLING_DISCHARGE = "foul_smelling_discharge";

	public static final String CHILLS = "chills";
	public static final String HUNGER = "hunger";
	public static final String ITCHINESS = "itchiness";
	public static final String RASHES = "rashes";
	public static final String FEVER = "fever";
	public static final String FATIGUE = "fatigue";
	public static final String PAIN = "pain";
	public static final String UNABLE_TO_CONCENTRATE = "unable_to_concentrate";
	public static final String PMS = "pms";
	public static final String DROWSINESS = "drowsiness";

	public static final String PROTECTED_SEX = "protected_sex";
	public static final String UNPROTECTED_SEX = "unprotected_sex";


	/**
	 * The flow-intensity ids share the menses_intensity_ prefix, and MEDIUM's value ends in
	 * regular rather than medium. getName matches on the value, so the Java name can change
	 * freely, but changing the string makes rows saved with the old value fall through to an empty
	 * name.
	 */
	public static final String SPOTTING = "menses_intensity_spotted";

	public static final String LIGHT = "menses_intensity_light";
	public static final String MEDIUM = "menses_intensity_regular";
	public static final String HEAVY = "menses_intensity_heavy";
	public static final String EXTRA_HEAVY = "menses_intensity_extra_heavy";


	/**
	 * Primary key, so there is at most one row per id string.
	 */
	@DatabaseField(columnName = ID, id = true)
	private String mId;
	/**
	 * Holds one of the category codes above when built from them, but any int is accepted and
	 * stored.
	 */
	@DatabaseField(columnName = TYPE)
	private int mType;

	// Default constructor required for ORM Lite
	public Mood() {
	}

	public String getId() {
		return mId;
	}

	/**
	 * Looks up the localized label for mId through the given Context. mId must not be null,
	 * because a switch on a null String throws NullPointerException before any case is tested.
	 */
	public String getName(Context context) {

		String moodName = "";

		switch (mId) {
			case DYNAMIC:
				moodName = context.getString(R.string.dynamic);
				break;
			case CALM:
				moodName = context.getString(R.string.calm);
				break;
			case RELAXED:
				moodName = context.getString(R.string.relaxed);
				break;
			case CONFIDENT:
				moodName = context.getString(R.string.confident);
				break;
			case EXCITED:
				moodName = context.getString(R.string.excited);
				break;
			case IN_LOVE:
				moodName = context.getString(R.string.in_love);
				break;
			case PLAYFUL:
				moodName = context.getString(R.string.playful);
				break;
			case JOYFUL:
				moodName = context.getString(R.string.joyful);
				break;
			case HAPPY:
				moodName = context.getString(R.string.happy);
				break;

			case MOODY:
				moodName = context.getString(R.string.moody);
				break;
			case FRUSTRATED:
				moodName = context.getString(R.string.frustrated);
				break;
			case SAD:
				moodName = context.getString(R.string.sad);
				break;
			case ANGRY:
				moodName = context.getString(R.string.angry);
				break;
			case NERVOUS:
				moodName = context.getString(R.string.nervous);
				break;
			case SLEEPY:
				moodName = context.getString(R.string.sleepy);
				break;
			case TORMENTED:
				moodName = context.getString(R.string.tormented);
				break;
			case EXHAUSTED:
				moodName = context.getString(R.string.exhausted);
				break;
			case INDIFFERENT:
				moodName = context.getString(R.string.indifferent);
				break;
			case WORRIED:
				moodName = context.getString(R.string.worried);
				break;

			case SENSITIVE:
				moodName = context.getString(R.string.sensitive);
				break;

			case ACNE:
				moodName = context.getString(R.string.acne);
				break;
			case BACKACHE:
				moodName = context.getString(R.string.backache);
				break;
			case CONSTIPATION:
				moodName = context.getString(R.string.constipation);
				break;
			case MOODINESS:
				moodName = context.getString(R.string.moodiness);
				break;
			case ILLNESS:
				moodName = context.getString(R.string.illness);
				break;
			case INSOMNIA:
				moodName = context.getString(R.string.insomnia);
				break;
			case HEADACHES:
				moodName = context.getString(R.string.headaches);
				break;
			case NOSE_BLEEDING:
				moodName = context.getString(R.string.nose_bleeding);
				break;
			case BREAST_PAIN:
				moodName = context.getString(R.string.breast_pain);
				break;
			case CRAMPS:
				moodName = context.getString(R.string.cramps);
				break;
			case DIZZINESS:
				moodName = context.getString(R.string.dizziness);
				break;
			// The resource name (dyspepsia_diarrhea) differs from the id here, so renaming
			// resources means checking this mapping rather than matching names.
			case DIARREA:
				moodName = context.getString(R.string.dyspepsia_diarrhea);
				break;
			case EDEMA:
				moodName = context.getString(R.string.edema);
				break;
			case SORE_THROAT:
				moodName = context.getString(R.string.sore_throat);
				break;
			case TOOTHACHE:
				moodName = context.getString(R.string.toothache);
				break;
			case GAS:
				moodName = context.getString(R.string.gas);
				break;
			case DRY:
				moodName = context.getString(R.string.dry);
				break;
			case STOMACHACHE:
				moodName = context.getString(R.string.stomachache);
				break;
			case BLOODY_DISCHARGE:
				moodName = context.getString(R.string.bloody_discharge);
				break;
			case QUEASINESS:
				moodName = context.getString(R.string.queasiness);
				break;
			case ANXIETY:
				moodName = context.getString(R.string.anxiety);
				break;
			case CHEESY_DISCHARGE:
				moodName = context.getString(R.string.cheesy_discharge);
				break;
			case STICKY_DISCHARGE:
				moodName = context.getString(R.string.sticky_discharge);
				break;
			case MELANCHOLY:
				moodName = context.getString(R.string.melancholy);
				break;
			case FOUL_SMELLING_DISCHARGE:
				moodName = context.getString(R.string.foul_smelling_discharge);
				break;
			case CHILLS:
				moodName = context.getString(R.string.chills);
				break;
			case HUNGER:
				moodName = context.getString(R.string.hunger);
				break;
			case ITCHINESS:
				moodName = context.getString(R.string.itchiness);
				break;
			case RASHES:
				moodName = context.getString(R.string.rashes);
				break;
			case FEVER:
				moodName = context.getString(R.string.fever);
				break;
			case FATIGUE:
				moodName = context.getString(R.string.fatigue);
				break;
			case PAIN:
				moodName = context.getString(R.string.pain);
				break;
			// Another case where the label resource (distraction) is not named after the id.
			case UNABLE_TO_CONCENTRATE:
				moodName = context.getString(R.string.distraction);
				break;
			case PMS:
				moodName = context.getString(R.string.pms);
				break;
			case DROWSINESS:
				moodName = context.getString(R.string.drowsiness);
				break;
			case PROTECTED_SEX:
				moodName = context.getString(R.string.protected_sex);
				break;
			case UNPROTECTED_SEX:
				moodName = context.getString(R.string.unprotected_sex);
				break;

			// Intensity ids map to intensity_* resources. For example, "menses_intensity_regular"
			// (MEDIUM) resolves to R.string.intensity_medium.
			case SPOTTING:
				moodName = context.getString(R.string.intensity_spotting);
				break;

			case LIGHT:
				moodName = context.getString(R.string.intensity_light);
				break;
			case MEDIUM:
				moodName = context.getString(R.string.intensity_medium);
				break;
			case HEAVY:
				moodName = context.getString(R.string.intensity_heavy);
				break;
			case EXTRA_HEAVY:
				moodName = context.getString(R.string.intensity_extraheavy);
				break;
		}
		// Any id outside the listed constants matches no case and returns the empty default. For
		// example, a Mood built with "unknown" yields "".
		return moodName;
	}

	public int getType() {
		return mType;
	}

	/**
	 * Takes the pair as given, with no check that id is one of the constants or that type is
	 * within 4 to 12.
	 */
	public Mood(String id, int type) {
		mId = id;
		mType = type;
	}

	/**
	 * Zero, because the parcel holds only a String and an int and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, then type. The Parcel constructor must read them back in exactly this order,
	 * since a parcel carries no field names.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mId);
		dest.writeInt(this.mType);
	}

	/**
	 * Mirrors writeToParcel: the string first, then the int. Reading in a different order would
	 * assign the data to the wrong fields.
	 */
	protected Mood(Parcel in) {
		this.mId = in.readString();
		this.mType = in.readInt();
	}

	/**
	 * Android uses this to rebuild Mood objects from a parcel. newArray only allocates an array of
	 * nulls of the requested size.
	 */
	public static final Creator<Mood> CREATOR = new Creator<Mood>() {
		@Override
		public Mood createFromParcel(Parcel source) {
			return new Mood(source);
		}

		@Override
		public Mood[] newArray(int size) {
			return new Mood[size];
		}
	};
}
