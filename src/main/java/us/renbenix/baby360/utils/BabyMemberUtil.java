/*
 * Maps family role names to a relation code, a default avatar and a sort order. Role names are
 * matched exactly against four fixed word groups; anything unmatched, empty or null falls into
 * OTHER. The relation codes also set the sort order, so a lower code sorts earlier. The other
 * helpers pick avatars by gender and filter a family's member list down to bound members.
 */
package us.renbenix.baby360.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renbenix.baby360.R;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.login.model.User;

public class BabyMemberUtil {
	public static  int MOTHER=0;
	public static  int FATHER=1;
	public static  int GRANDMA=2;
	public static  int GRANDPA=3;
	public static  int OTHER=4;
	
	private static String[] MOTHER_STR = new String[]{"妈","妈妈","母亲","娘","妈咪","麻麻"};
	private static String[] FATHER_STR = new String[]{"爸","爸爸","父亲","爹","芭比","粑粑"};
	private static String[] GRANDMA_STR = new String[]{"奶奶", "外婆"};
	private static String[] GRANDPA_STR = new String[]{"爷爷", "外公"};
	
	/**
	 * The role's index in the concatenated list picks the code. The group sizes are 6, 6, 2 and 2,
	 * so index 0–5 gives MOTHER, 6–11 FATHER, 12–13 GRANDMA and 14–15 GRANDPA. For example, index
	 * 13 fails the checks at 6 and 12 but passes at 14, giving GRANDMA.
	 */
	public static int getMemberRalation(String roleName){
		 if(TextUtils.isEmpty(roleName)){
			 return OTHER;
		 }
		 
		 List<String> lst = getRelationStrList();
		 int pos = lst.indexOf(roleName);
		 if(pos == -1){
			 return OTHER;
		 }
		 
		 int p = 0;
		 p += MOTHER_STR.length;
		 if(pos < p) return MOTHER;
		 
		 p += FATHER_STR.length;
		 if(pos < p) return FATHER;
		 
		 p += GRANDMA_STR.length;
		 if(pos < p) return GRANDMA;
		 
		 p += GRANDPA_STR.length;
		 if(pos < p) return GRANDPA;
		 
		 return OTHER;
	}
	
	/**
	 * The order of these addAll calls must match the boundary checks in getMemberRalation, or the
	 * index ranges would map to the wrong codes.
	 */
	public static List<String> getRelationStrList() {
		List<String> lst = new ArrayList<String>();
		lst.addAll(Arrays.asList(MOTHER_STR));
		lst.addAll(Arrays.asList(FATHER_STR));
		lst.addAll(Arrays.asList(GRANDMA_STR));
		lst.addAll(Arrays.asList(GRANDPA_STR));
		
		return lst;
	}
	
	
	
	//按照亲密度依次递增，自己排在最前，空成员排在最后
	public static void sortBabyMemberList(Context context, List<BabyMember> lst){
		if(lst == null)
			return;
		
		// Sorting needs the logged-in user's id; without a login the list is left in its current
		// order.
		User user = User.create(context);
		if(!user.isLogin())
			return;
		
		final List<String> rList = getRelationStrList();
		if(rList == null)
			return;
		final String userId = user.getInfo().userId;
		
		// Order: identical or both-null entries are equal, null goes last, the current user's own
		// member goes first, and the rest are ordered by ascending relation code (MOTHER before
		// FATHER before grandparents before OTHER).
		Comparator<BabyMember> com = new Comparator<BabyMember>() {

			@Override
			public int compare(BabyMember lhs, BabyMember rhs) {
				if(lhs == rhs)
					return 0;
				
				 if(lhs == null)
					 return 1;
				
				if(rhs == null)
					return -1;
				
				if(userId != null && userId.equals(lhs.userId)){
					return -1;
				}
				
				if(userId != null && userId.equals(rhs.userId)){
					return 1;
				}
				
				int r_lhs = getMemberRalation(lhs.roleName);
				int r_rhs = getMemberRalation(rhs.roleName);
				if(r_lhs == r_rhs) 
					return 0;
				
				return r_lhs < r_rhs ? -1 : 1;
			}
		};

		// Collections.sort is stable, so members with the same relation code keep their existing
		// relative order.
		Collections.sort(lst, com);
	}
	
	public static int getUserDefaultAvatarResId(String roleName){
		int id;
		
		// A null or unmatched role name matches none of the groups and gets the generic user
		// avatar.
		if(Arrays.asList(MOTHER_STR).contains(roleName)){
			id = R.drawable.family_member_avatar_mother;
		} else if(Arrays.asList(FATHER_STR).contains(roleName)){
			id = R.drawable.family_member_avatar_father;
		} else if(Arrays.asList(GRANDMA_STR).contains(roleName)){
			id = R.drawable.family_member_avatar_grandmother;
		} else if(Arrays.asList(GRANDPA_STR).contains(roleName)){
			id = R.drawable.family_member_avatar_grandfather;
		} else {
			id = R.drawable.user_default_avatar;
		}
		
		return id;
	}
	public static int getBabyDefaultAvatarResId(int gender){
		int id;
		// Gender 2 gives the girl image, 1 the boy image, and any other value, including 0, the
		// pregnancy image.
		if(gender==2){
			id=R.drawable.baby_girl;
		}else if(gender==1){
			id=R.drawable.baby_boy;
		}else{
			id=R.drawable.baby_pregnancy;
		}
		return id;
	}
	/**
	 * Modifies the given family in place, keeping only members whose isBinding() is 1, and returns
	 * that same object.
	 */
	public static BabyFamily getAcceptBabyFammily(BabyFamily bf){
		List<BabyMember> babyMember=new ArrayList<BabyMember>();
		for(BabyMember mb:bf.getBabyRelation()){
			if(mb.isBinding()==1){
				babyMember.add(mb);
			}
		}
		bf.setBabyRelation(babyMember);
		return bf;
	}
	
}
