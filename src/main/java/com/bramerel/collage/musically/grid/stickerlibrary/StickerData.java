package com.bramerel.collage.musically.grid.stickerlibrary;

import halloween.makeup.photo.editor.grid.R;

/**
 * Drawable ids of the bundled stickers, one array a group, in the order of the nav drawer's rows.
 */
public class StickerData {

	/** The Halloween groups, clown eye ... zombie. */
	public static int[][] primaryStickerIds = {
			{ R.drawable.sticker_clown_eye_1, R.drawable.sticker_clown_eye_2 },
			{ R.drawable.sticker_clown_hair_1, R.drawable.sticker_clown_hair_2 },
			{ R.drawable.sticker_clown_mask_1, R.drawable.sticker_clown_mask_2 },
			{ R.drawable.sticker_clown_mouth_1, R.drawable.sticker_clown_mouth_2 },
			{ R.drawable.sticker_clown_nose_1, R.drawable.sticker_clown_nose_2 },
			{ R.drawable.sticker_vampire_ear_1, R.drawable.sticker_vampire_ear_2 },
			{ R.drawable.sticker_vampire_eye_1, R.drawable.sticker_vampire_eye_2 },
			{ R.drawable.sticker_vampire_face_1, R.drawable.sticker_vampire_face_2 },
			{ R.drawable.sticker_vampire_mouth_1, R.drawable.sticker_vampire_mouth_2 },
			{ R.drawable.sticker_vampire_teeth_1, R.drawable.sticker_vampire_teeth_2 },
			{ R.drawable.sticker_zombie_1, R.drawable.sticker_zombie_2 },
	};

	/** The common groups, accessory ... others. */
	public static int[][] secondaryStickerIds = {
			{ R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2 },
			{ R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2 },
			{ R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2 },
			{ R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2 },
			{ R.drawable.sticker_monster_1, R.drawable.sticker_monster_2 },
			{ R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2 },
			{ R.drawable.sticker_hat_1, R.drawable.sticker_hat_2 },
			{ R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2 },
			{ R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2 },
			{ R.drawable.sticker_text_1, R.drawable.sticker_text_2 },
			{ R.drawable.sticker_others_1, R.drawable.sticker_others_2 },
	};
}
