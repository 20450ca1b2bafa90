/*
 * Shows a sorted list of player entries in a list view and marks the one whose address equals the
 * selected IP. The constructor sorts the given list and copies it into the adapter. setIP records
 * a selection, and getView draws each row's name, address and selection mark from it.
 * getSelectedIP only reports that selection while an item with the same address is still in the
 * adapter.
 */
package dune.remoteControl.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dune.remoteControl.IpContainter;
import dune.remoteControl.R;

import java.util.ArrayList;
import java.util.Collections;

public class IpAdapter extends ArrayAdapter<IpContainter> {

	private Context mContext;
	/**
	 * Starts empty; setIP stores any string unchecked, so the stored value can name an address the
	 * list does not hold.
	 */
	private String mSelectedIP="";

	public IpAdapter(Context context, ArrayList<IpContainter> devices) {
		super(context, 0);

		mContext = context;
		clear();
		// Sorts the caller's list in place by IpContainter's natural ordering before copying, so
		// the rows follow that order.
		Collections.sort(devices);
		
		for (IpContainter ip : devices)
		{
			this.add(ip);
		}
		
	}
	
	public boolean hasIP(String aIp)
	{
		boolean result = false;
		
		for (int i=0; i<this.getCount(); i++)
		{
			// aIp must be non-null because equalsIgnoreCase is called on it; the match ignores
			// case, so it agrees with the check in getView.
			if (aIp.equalsIgnoreCase(this.getItem(i).getIp()))
			{
				result = true;
				break;
			}
		}		
		return result;
	}
	
	public void setIP(String aIp)
	{
		mSelectedIP = aIp;
	}
	
	public String getSelectedIP()
	{
		if(!hasIP(mSelectedIP))
		{
			return "";
		}
		else
		{
			return mSelectedIP;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater)mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Get the layout of the list item
		View v = inflater.inflate(R.layout.phone_setting_ip_item, null);

		// Get the text of the item list
		TextView ipItemNameView = (TextView) v
				.findViewById(R.id.list_ip_item_name);
		ipItemNameView.setText(this.getItem(position).getName());
		
		TextView ipItemNameAddrView = (TextView) v
				.findViewById(R.id.list_ip_item_name_addr);
		ipItemNameAddrView.setText(this.getItem(position).getIp());
		
		// Get the mark of the selected item
		ImageView selected = (ImageView) v.findViewById(R.id.list_ip_selected);

		// Only a row whose address equals mSelectedIP shows the mark; GONE rather than INVISIBLE
		// lets the hidden mark take no space.
		if (this.getItem(position).getIp().equalsIgnoreCase(mSelectedIP))
		{
			selected.setVisibility(View.VISIBLE);
		}
		else
		{
			selected.setVisibility(View.GONE);
		}
			

		return v;

	}
}
