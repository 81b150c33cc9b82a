package decom.quickaction;

public final class R {
	public static final class anim {
		public static final int disappear=0x7f05000e;
		public static final int grow_from_bottom=0x7f050015;
		public static final int grow_from_bottomleft_to_topright=0x7f050016;
		public static final int grow_from_bottomright_to_topleft=0x7f050017;
		public static final int grow_from_top=0x7f050018;
		public static final int grow_from_topleft_to_bottomright=0x7f050019;
		public static final int grow_from_topright_to_bottomleft=0x7f05001a;
		public static final int pump_bottom=0x7f050022;
		public static final int pump_top=0x7f050023;
		public static final int rail=0x7f050024;
		public static final int shrink_from_bottom=0x7f050029;
		public static final int shrink_from_bottomleft_to_topright=0x7f05002a;
		public static final int shrink_from_bottomright_to_topleft=0x7f05002b;
		public static final int shrink_from_top=0x7f05002c;
		public static final int shrink_from_topleft_to_bottomright=0x7f05002d;
		public static final int shrink_from_topright_to_bottomleft=0x7f05002e;
	}
	public static final class attr {
		public static final int cardBackgroundColor=0x7f010034;
		public static final int cardCornerRadius=0x7f010035;
		public static final int cardElevation=0x7f010036;
		public static final int cardMaxElevation=0x7f010037;
		public static final int cardPreventCornerOverlap=0x7f010039;
		public static final int cardUseCompatPadding=0x7f010038;
		public static final int contentPadding=0x7f01003a;
		public static final int contentPaddingBottom=0x7f01003e;
		public static final int contentPaddingLeft=0x7f01003b;
		public static final int contentPaddingRight=0x7f01003c;
		public static final int contentPaddingTop=0x7f01003d;
	}
	public static final class color {
		public static final int cardview_dark_background=0x7f0c0019;
		public static final int cardview_light_background=0x7f0c001a;
		public static final int cardview_shadow_end_color=0x7f0c001b;
		public static final int cardview_shadow_start_color=0x7f0c001c;
	}
	public static final class dimen {
		public static final int arrow_height=0x7f0900d8;
		public static final int cardview_compat_inset_shadow=0x7f0900dd;
		public static final int cardview_default_elevation=0x7f0900de;
		public static final int cardview_default_radius=0x7f0900df;
		public static final int dividerHeight=0x7f0900fa;
		public static final int image_margin=0x7f090107;
		public static final int row_padding=0x7f090114;
		public static final int windowWidth=0x7f09005f;
	}
	public static final class drawable {
		public static final int divider_horizontal_bright=0x7f020063;
	}
	public static final class id {
		public static final int cardView=0x7f0d015d;
		public static final int description=0x7f0d0096;
		public static final int icon=0x7f0d006f;
		public static final int listView=0x7f0d0111;
		public static final int title=0x7f0d0070;
	}
	public static final class layout {
		public static final int action_item_row=0x7f040019;
		public static final int popup=0x7f04006c;
	}
	public static final class style {
		public static final int Animations=0x7f0a0083;
		public static final int Animations_PopDownMenu=0x7f0a0084;
		public static final int Animations_PopDownMenu_Center=0x7f0a0085;
		public static final int Animations_PopDownMenu_Left=0x7f0a0086;
		public static final int Animations_PopDownMenu_Reflect=0x7f0a0087;
		public static final int Animations_PopDownMenu_Right=0x7f0a0088;
		public static final int Animations_PopUpMenu=0x7f0a0089;
		public static final int Animations_PopUpMenu_Center=0x7f0a008a;
		public static final int Animations_PopUpMenu_Left=0x7f0a008b;
		public static final int Animations_PopUpMenu_Reflect=0x7f0a008c;
		public static final int Animations_PopUpMenu_Right=0x7f0a008d;
		public static final int CardView=0x7f0a00bb;
		public static final int CardView_Dark=0x7f0a00bc;
		public static final int CardView_Light=0x7f0a00bd;
	}
	public static final class styleable {
		public static final int[] CardView={0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e};
		public static final int CardView_cardBackgroundColor=0;
		public static final int CardView_cardCornerRadius=1;
		public static final int CardView_cardElevation=2;
		public static final int CardView_cardMaxElevation=3;
		public static final int CardView_cardPreventCornerOverlap=5;
		public static final int CardView_cardUseCompatPadding=4;
		public static final int CardView_contentPadding=6;
		public static final int CardView_contentPaddingBottom=10;
		public static final int CardView_contentPaddingLeft=7;
		public static final int CardView_contentPaddingRight=8;
		public static final int CardView_contentPaddingTop=9;
	}
}
