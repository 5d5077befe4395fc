/*
 * Feeds one list of PInfo items to both the list view and the grid view, inflating a row or a cell
 * layout according to a mode flag. It keeps two lists: origanalArrayList is the full list from
 * loading, and arrayList is the one currently shown, which the name filter replaces and resetData
 * restores. Ticks are stored on the PInfo objects, and both lists hold the same objects, so a tick
 * survives filtering. getCount, getItem and getView read arrayList instead of the base adapter's
 * storage.
 */
package dlt.appbackup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdaptor extends ArrayAdapter<PInfo> implements Filterable
{
	LayoutInflater layoutInflater;
	boolean isListView;
	Context context;
	ArrayList<PInfo> arrayList;
	ArrayList<PInfo> origanalArrayList;

	public MyAdaptor(Context context, ArrayList<PInfo> arrayList, boolean isListView)
	{
		super(context, R.layout.mylistview, arrayList);
		
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.arrayList = arrayList;
		this.origanalArrayList = arrayList;
		this.isListView = isListView;
		
	}

	/**
	 * Returns the shown list, which after filtering holds only the matching items.
	 */
	public ArrayList<PInfo> getArrayList() 
	{
		return arrayList;
	}

	public void setArrayList(ArrayList<PInfo> arrayList)
	{
		this.arrayList = arrayList;
	}

	public boolean isListView() 
	{
		return isListView;
	}

	public void setListView(boolean isListView)
	{
		this.isListView = isListView;
	}

	@Override
	public int getCount()
	{
		return arrayList.size();
	}

	@Override
	public PInfo getItem(int position) 
	{
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return arrayList.get(position).hashCode();
	}

	/**
	 * List rows and grid cells are two view types, so after a switch the views do not hand
	 * back each other's recycled rows.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * Follows the current mode, so a recycled view always comes from the layout that mode
	 * inflated.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return isListView ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A fresh holder is made on each call but is replaced by the tagged one when a view is
		// recycled.
		ViewHolder viewHolder = new ViewHolder();
		
		if(convertView == null)
		{
			if(isListView)
			{
				convertView = layoutInflater.inflate(R.layout.mylistview, null);
			}
			else
			{
				convertView = layoutInflater.inflate(R.layout.grid_adaptor, null);
			}
			
			viewHolder.appName = convertView.findViewById(R.id.textViewAppName);
			viewHolder.imageView = convertView.findViewById(R.id.imgViewIcon);
			viewHolder.imgViewCheck = convertView.findViewById(R.id.imgViewCheck);
			viewHolder.layoutAppInfo = convertView.findViewById(R.id.layoutAppInfo);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final PInfo pInfo = arrayList.get(position);
		viewHolder.appName.setText(pInfo.getAppname());
		viewHolder.imageView.setBackgroundDrawable(pInfo.getIcon());
		
		if(pInfo.isCheck())
		{
			viewHolder.imgViewCheck.setVisibility(View.VISIBLE);
		}
		else if(!pInfo.isCheck())
		{
			viewHolder.imgViewCheck.setVisibility(View.INVISIBLE);
		}
		
		// The listener is set on every bind, so a recycled view toggles the item it now shows;
		// notifyDataSetChanged redraws the tick.
		viewHolder.layoutAppInfo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(pInfo.isCheck())
				{
					pInfo.setCheck(false);
				}
				else if(!pInfo.isCheck())
				{
					pInfo.setCheck(true);
				}
				
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	class ViewHolder
	{
		TextView appName;
		ImageView imageView, imgViewCheck;
		LinearLayout layoutAppInfo;
	}
	
	/**
	 * Only swaps the list back; the caller filters right after, and that filter is what notifies
	 * the views.
	 */
	public void resetData()
	{
		arrayList = origanalArrayList;
	}

	private Filter apkFilter;
	 
    public Filter getFilter() 
    {
        if(apkFilter == null)
            apkFilter = new ApkFilter();
 
        return apkFilter;
    }
    
    class ApkFilter extends Filter
    {
 
        @Override
        protected FilterResults performFiltering(CharSequence constraint) 
        {
            FilterResults results = new FilterResults();
            if(constraint == null || constraint.length() == 0) 
            {
                results.values = origanalArrayList;
                results.count = origanalArrayList.size();
            } 
            else 
            {
                ArrayList<PInfo> nAppList = new ArrayList<PInfo>();
                 
                // Searches the shown list, not the full one, so typing more narrows the previous
                // result. The prefix match ignores case, so "ca" keeps "Camera" but not "My
                // Calendar".
                for(PInfo p : arrayList)
                {
                    if(p.getAppname().toUpperCase().startsWith(constraint.toString().toUpperCase()))
                        nAppList.add(p);
                }
                 
                results.values = nAppList;
                results.count = nAppList.size();
            }
            return results;
        }
 
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) 
        {
            // An empty result leaves arrayList as it was and only invalidates the views.
            if(results.count == 0)
                notifyDataSetInvalidated();
            else
            {
            	arrayList = (ArrayList<PInfo>) results.values;
                notifyDataSetChanged();
            }
             
        }
    }
}
