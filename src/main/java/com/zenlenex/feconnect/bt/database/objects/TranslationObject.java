package com.zenlenex.feconnect.bt.database.objects;

import android.content.Context;
import android.widget.TextView;

/**
 * Determines what translation to use for an object
 */
public abstract class TranslationObject
{
    /**
     * A cached resource ID of the string to use for translation
     */
    protected Integer mResId = null;

    /**
     * Determines the resource ID for translation
     * String.
     */
    abstract int findResourceId(Context context);

    /**
     * Gets the name of the object as stored in the database<br><br>
     * This name is NOT guaranteed to be in the platform's language.
     */
    abstract String getDefaultTranslation();

    /**
     * Gets the name of the object, and always checks for a translated string
     */
    public String getTranslatedName(Context context)
    {
        // The result is cached per instance, even when it is not positive. The lookup therefore
        // runs once, using the Context of the first call.
        if(mResId == null)
        {
            // load the resource ID for the name of the object
            mResId = findResourceId(context);
        }
        // Any id of 0 or less means no translation exists, and the database text is used instead.
        if(mResId > 0)
        {
            // return the string resource
            return context.getString(mResId);
        }
        else
        {
            // no translated name was found so use the default text
            return getDefaultTranslation();
        }
    }

    /**
     * Allows an object to be configured to use a specific resource ID
     * @param resId The resource ID to use
     */
    public void setTranslatedResourceId(int resId)
    {
        // Replaces the cached id, so later calls skip the lookup. Passing 0 forces the default
        // text from then on.
        mResId = resId;
    }

    /**
     * Sets the name of the object to the specified text view
     * @param view The text view where the name will be set
     * @param context The context to get the translated name from
     */
    public void setTranslationFor(TextView view, Context context)
    {
        // A null view is ignored, and no resource lookup happens.
        if(view != null)
        {
            if (mResId == null)
            {
                // load the resource ID for the name of the object
                mResId = findResourceId(context);
            }
            if (mResId > 0)
            {
                // set the text view to use the resource string
                view.setText(mResId);
            }
            else
            {
                // no translated name was found so use the default text
                view.setText(getDefaultTranslation());
            }
        }
    }


}
