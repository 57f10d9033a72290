/*
 * Lists the user's contacts from NameDayCalendar, sorted by FriendComparator. Each row shows a
 * photo or initial, a name coloured by its source, the contact's name days, a birthday with the
 * upcoming age, and user-defined events. The list is fetched and sorted again on construction and
 * on every notifyDataSetChanged. One extra blank row follows the contacts. When there are none,
 * that single row instead explains that contact access is off or not permitted. Photos are
 * displayed through the shared universal image loader instance.
 */
package com.nordezo.eortologio;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendsAdapter extends BaseAdapter {
    public int selectedIndex = -1;
    private final Activity activity;
    private final NameDayCalendar calendar;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Reassigned from the calendar on each notifyDataSetChanged and sorted in place by
     * FriendComparator.
     */
    private ArrayList<Map<String, Object>> friends;
    
    /**
     * Returns null when nothing is selected and for the trailing blank row at index
     * friends.size().
     */
    public Map<String, Object> getSelectedFriend() {
        if(selectedIndex == friends.size()) return null;
        if(selectedIndex >= 0)
            return friends.get(selectedIndex);
        return null;
    }

    /**
     * hsvColor (hue 0.05 degrees, full saturation, value 0.9) colours names from any source other
     * than facebook. facebookColor is used for source "facebook".
     */
    int hsvColor;
    int facebookColor;
    public FriendsAdapter(Activity act, NameDayCalendar calendar) {
        activity = act;
        this.calendar = calendar;
        friends = calendar.getFriends();
        
        if(friends != null) {
            Collections.sort(friends, new FriendComparator());
        }
        
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        hsvColor   = Color.HSVToColor(new float[]{0.05f, 1.0f, 0.9f});
        facebookColor  = Color.rgb(72, 97, 163);
    }
    
    /**
     * A null list gives no rows, and an empty list gives one message row. Otherwise there is one
     * row per friend plus a trailing blank row, so 5 friends give 6 rows.
     */
    public int getCount() {
        if(friends == null) return 0;
        if(friends.size() == 0) return 1;
        return friends.size() + 1;
    }
    
    public Object getItem(int position) { return position; }
    public long getItemId(int position) { return position; }

    static class FriendRowHolder {
        public RelativeLayout box;
        public TextView    mainNamesLabel;
        public TextView    celebNamesLabel;
        public TextView    birthNamesLabel;
        public TextView    customEventsLabel;
        public ImageView   cbull;
        public ImageView   bbull;
        public ImageView   ebull;
        public ImageView   photo;
        public TextView    photoLetter;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FriendRowHolder holder;
        
        if(row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.friendsrow, parent, false);
            holder = new FriendRowHolder();
            
            holder.box         = (RelativeLayout) row.findViewById(R.id.boxView);
            
            holder.mainNamesLabel  = (TextView) row.findViewById(R.id.mainNamesLabel);
            holder.celebNamesLabel = (TextView) row.findViewById(R.id.celebNamesLabel);
            holder.birthNamesLabel = (TextView) row.findViewById(R.id.birthNamesLabel);
            holder.customEventsLabel = (TextView) row.findViewById(R.id.customEventsLabel);
            holder.cbull = (ImageView) row.findViewById(R.id.cbull);
            holder.bbull = (ImageView) row.findViewById(R.id.bbull);
            holder.ebull = (ImageView) row.findViewById(R.id.ebull);
            holder.photo     = (ImageView) row.findViewById(R.id.photo);
            holder.photoLetter = (TextView) row.findViewById(R.id.photoLetter);
            
            row.setTag(holder);
        } else {
            holder = (FriendRowHolder)row.getTag();
        }
        
        // Without a list, the row is returned unfilled.
        if(friends == null) return row;
        // With no contacts, row 0 shows a permission message when contacts are disabled or
        // READ_CONTACTS is denied. Otherwise it falls through to the blank-row branch below, since
        // 0 >= 0.
        if(friends.size() == 0) {
            if (position == 0) {
                
                int checkPerm = androidx.core.content.ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_CONTACTS);
                
                ImageView iv = (ImageView) row.findViewById(R.id.photo);
                if (calendar.contactsEnabled == false || checkPerm == PackageManager.PERMISSION_DENIED) {
                    iv.setVisibility(View.GONE);
                    iv.invalidate();
                    holder.mainNamesLabel.setText("Δεν έχει επιτραπεί πρόσβαση στις επαφές");
                    holder.celebNamesLabel.setText("Μπορείτε να δώσετε πρόσβαση από τις ρυθμίσεις");
                    holder.birthNamesLabel.setText("");
                    holder.customEventsLabel.setText("");
                    holder.photoLetter.setText("");
                    holder.cbull.setVisibility(View.GONE);
                    holder.bbull.setVisibility(View.GONE);
                    holder.ebull.setVisibility(View.GONE);
                    return row;
                }
            }
        }
        
        // The trailing row hides its box and clears every field, because a recycled view may still
        // hold a friend's data.
        if(position >= friends.size()) {
            holder.box.setVisibility(View.GONE);
            holder.mainNamesLabel.setText("");
            holder.celebNamesLabel.setText("");
            holder.birthNamesLabel.setText("");
            holder.customEventsLabel.setText("");
            holder.photoLetter.setText("");
            holder.cbull.setVisibility(View.GONE);
            holder.bbull.setVisibility(View.GONE);
            holder.ebull.setVisibility(View.GONE);
            return row;
        }

        // Restores visibility, since a recycled row may have been hidden as the trailing row.
        holder.box.setVisibility(View.VISIBLE);
        
        Map<String, Object> friend = friends.get(position);
        
        String first  = (String) friend.get("firstName");
        String last   = (String) friend.get("lastName");
        String source = (String) friend.get("source");
        String imageURL = (String) friend.get("imageURL");
        
        String photoL = "";
        // The initial is the first character of the first name, else of the last name, else empty.
        if(first.length() > 0)  photoL = first.substring(0, 1);
        else if(last.length() > 0) photoL = last.substring(0, 1);
        holder.photoLetter.setText(photoL);
        
        /*
         * Load profile image, or default image.
         */
        imageLoader.displayImage("", holder.photo);
        
        // The empty-URI display above clears any photo left from a recycled row. A null URL then
        // hides the photo view, while any other URL is handed to the loader.
        if(imageURL != null) {
            Boolean noPhoto  = false;
            Uri proto = Uri.parse(imageURL);
            String scheme = proto.getScheme();
            // For contact URIs, the photo stream is opened here only to check that one exists, and
            // closed again.
            // When none exists, the loader is not called and the photo's visibility is left
            // unchanged.
            if(scheme.equals("contacts-api-v3")) {
                String id = imageURL.replace("contacts-api-v3://", "");
                android.content.ContentResolver ctres = activity.getContentResolver();
        		Uri photoUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, 
                        Integer.valueOf(id));
                InputStream i = ContactsContract.Contacts.openContactPhotoInputStream(ctres, photoUri);
                if(i == null) noPhoto = true;
                else try { i.close(); } catch (java.io.IOException e) { }
            }
            
            if(noPhoto == false) {
                holder.photo.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imageURL, holder.photo);
            }
        } else {
            holder.photo.setVisibility(View.GONE);
            holder.photo.invalidate();
        }
        
        holder.mainNamesLabel.setText(first + " " + last);
        int color;
        // Calling equals on the constant also handles a null source, which gets hsvColor.
        if("facebook".equals(source))
            color = facebookColor;
        else
            color = hsvColor;

        holder.mainNamesLabel.setTextColor(color);

        Map<String, Object> civilEvents = (Map<String, Object>)friend.get("events");
        String celebrationsStr = calendar.getNameDays(civilEvents);
        holder.celebNamesLabel.setText(celebrationsStr);
        // Empty name-day text hides the first bullet.
        if(celebrationsStr.length() == 0) {
            holder.cbull.setVisibility(View.GONE);
        } else {
            holder.cbull.setVisibility(View.VISIBLE);
        }

        
        List otherEvents = (List)friend.get("userEvents");
        Date birthDate = (Date)friend.get("birthday");
        String birthdayStr = "";
        if(birthDate != null) {
            Calendar calen2 = Calendar.getInstance();
            calen2.setTime(birthDate);

            int day   =  calen2.get(Calendar.DAY_OF_MONTH);
            int month =  calen2.get(Calendar.MONTH);
            int year  =  calen2.get(Calendar.YEAR);
            // MONTHS is indexed from 0 here, matching Calendar.MONTH. LetterIndexAdapter subtracts
            // one because its months start at 1.
            String monthStr = NameDayCalendar.MONTHS[month];
            birthdayStr = day + " " + monthStr;
            // Year 2154 leaves out the age suffix. Any other year appends currentYear minus the
            // birth year after "θα γίνει".
            if (year != 2154) {
                int yearDiff = calendar.currentYear - year;
                birthdayStr += " θα γίνει " + yearDiff;
            }
        }

        if(birthdayStr.length() > 0)
            holder.bbull.setVisibility(View.VISIBLE);
        else
            holder.bbull.setVisibility(View.GONE);
            
        holder.birthNamesLabel.setText(birthdayStr);


        String otherCelebrationsStr = "";
        if(otherEvents != null) {
            Iterator it = otherEvents.iterator();
            while(it.hasNext()) {
                // Each user event is an Object array: [0] a Date, [1] an Integer type, and for
                // type 0, [2] a label. Type 1 uses the fixed label "Επέτειος", and other types are
                // skipped.
                Object[] userEvent = (Object[])it.next();
            
                int type = (Integer)userEvent[1];
                if(type == 1) {
                    Date eventDate = (Date)userEvent[0];
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(eventDate);
                    int year = cal.get(Calendar.YEAR);
                
                    otherCelebrationsStr += "\nΕπέτειος: " + cal.get(Calendar.DAY_OF_MONTH) + " " +
                        NameDayCalendar.MONTHS[cal.get(Calendar.MONTH)];
                    // As with birthdays, year 2154 shows only day and month.
                    if(year != 2154)
                        otherCelebrationsStr += " " + year;
                } else if(type == 0) {
                    Date eventDate = (Date)userEvent[0];
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(eventDate);
                    int year = cal.get(Calendar.YEAR);

                
                    // Every entry starts with a newline, which is trimmed once after the loop.
                    otherCelebrationsStr += "\n";
                    otherCelebrationsStr += userEvent[2] + ": " + cal.get(Calendar.DAY_OF_MONTH)
                        + " " + NameDayCalendar.MONTHS[cal.get(Calendar.MONTH)];
                    if(year != 2154)
                        otherCelebrationsStr += " " + year;
                }
            }
        }
        if(otherCelebrationsStr.length() > 0) {
            holder.ebull.setVisibility(View.VISIBLE);
            // Drops the newline added before the first entry, so "\nA: 1 X" becomes "A: 1 X".
            otherCelebrationsStr = otherCelebrationsStr.substring(1);
        }
        else
            holder.ebull.setVisibility(View.GONE);
            
        holder.customEventsLabel.setText(otherCelebrationsStr);
        
        /*
         * Don't forget to disable and hide the toolbar
         * when it's not selected.
         */
        View toolbar = row.findViewById(R.id.toolbar);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
            toolbar.getLayoutParams();
        // This is the same toolbar reset as in the day rows: the non-zero margin lets
        // SlideAnimation open the toolbar toward 0.
        params.bottomMargin = -50; //Give it a negative margin...
        
        //Make invisible if it was selected before,
        //and assume it's not selected now.
        toolbar.setVisibility(View.GONE);
        
        return row;
    }
    
    /**
     * Fetches and sorts again before notifying, so the list view sees the calendar's current
     * friends.
     */
    public void notifyDataSetChanged() {
        friends = calendar.getFriends();
        if(friends != null)
            Collections.sort(friends, new FriendComparator());
        super.notifyDataSetChanged();
    }
    
    /**
     * The sort key is the first name, or the last name when the first is null or empty. Keys
     * starting with an ASCII Latin letter sort after all others, and keys on the same side compare
     * by the calendar's normalized form.
     */
    public class FriendComparator implements Comparator {
        
        public int compare(Object a, Object b) { 
            Map aa = (Map) a, bb = (Map)b;
            String first = (String)aa.get("firstName");
            //First name has priority
            //If not set, use the last name.
            if(first == null || first.length() == 0) 
                first = (String)aa.get("lastName");

            String second = (String)bb.get("firstName");
            if(second == null || second.length() == 0) 
                second = (String)bb.get("lastName");

            // charAt(0) needs a non-empty key. A contact with both names empty throws
            // StringIndexOutOfBoundsException.
            char aFirst = first.charAt(0);
            char bFirst = second.charAt(0);
            
            Boolean aStartsEnglish = (aFirst >= 'A' && aFirst <= 'Z')
                || (aFirst >= 'a' && aFirst <= 'z');
            Boolean bStartsEnglish = (bFirst >= 'A' && bFirst <= 'Z')
                || (bFirst >= 'a' && bFirst <= 'z');
                
            // For example, comparing "Anna" with "Ελένη": only Anna starts with a Latin letter, so
            // this returns 1 and Anna sorts later.
            if(aStartsEnglish && bStartsEnglish == false) {
                return 1;
            }
            
            if(bStartsEnglish && aStartsEnglish == false) {
                return -1;
            }
            String resA = calendar.normalize(first);
            String resB = calendar.normalize(second);
            
            return resA.compareTo(resB);
        }
    }
}
