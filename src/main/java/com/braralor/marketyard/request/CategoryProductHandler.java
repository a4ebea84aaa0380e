/*
 * Loads products for a category and location and filters them into a CategoryWiseProductModel
 * list, using the page type and user action held in the TilesModel filter. Nothing is sent until
 * fetchProducts is called; the constructor does not start a request. Response rows pass through
 * onArray, where each row is mapped from its JSON fields and then kept or dropped. The surviving
 * list, which may be empty, goes to onProducts.
 */
package com.braralor.marketyard.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.braralor.marketyard.model.CategoryWiseProductModel;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.utils.CommonUtils;

//GetCategoryWiseProduct
public class CategoryProductHandler implements HttpServiceTask.ServiceCallback
{
	/**
	 * The filter is read twice: for the location id when building the request, and again when
	 * filtering rows. Changing it between fetchProducts and the response changes which rows are
	 * kept.
	 */
	private TilesModel filter;
	private final String url = ApiUrls.getProdPcUrl();

	private CategoryProductListener listener;

	public CategoryProductHandler(TilesModel filter, CategoryProductListener listener)
	{
		this.listener = listener;
		this.filter = filter;
	}

	public void fetchProducts(String pid, String pinNo, String uid)
	{
		JSONObject postParams = RequestParams.buildPidParams(filter.getSelectedLocationId(), pid, pinNo, uid);
		if(postParams != null)
		{
			new HttpServiceTask(false, url, postParams, "GetCategoryWiseProductServiceHandler", this).execute();
		}else
		{
			onError(2011, "GetCategoryWiseProductServiceHandler has null post params.", null);
		}
	}
	@Override
	public void onFinish()
	{
		listener.onFinish();
	}
	@Override
	public void onStart()
	{
		listener.onStart();
	}
	@Override
	public void onArray(JSONArray dataJar)
	{
		int length = dataJar.length();

		JSONObject dataRowJOB;

		ArrayList<CategoryWiseProductModel> cwpList = new ArrayList<>();

		CategoryWiseProductModel cwpModel;

		for(int i = 0; i < length; i++)
		{
			dataRowJOB = (JSONObject)dataJar.opt(i);
			if(dataRowJOB != null)
			{
				cwpModel = new CategoryWiseProductModel();
                // optString without a fallback yields an empty string for absent keys, so the
                // count fields may be empty before parsing.
                cwpModel.setProductId(dataRowJOB.optString("pid"));
                cwpModel.setProductName(dataRowJOB.optString("pename"));
                cwpModel.setNativeProductName(dataRowJOB.optString("plname"));
                cwpModel.setProductIsRentable(dataRowJOB.optString("rentable"));
                cwpModel.setNoOfSellingPosts(dataRowJOB.optString("spqty"));
				cwpModel.setNoOfBuyingPosts(dataRowJOB.optString("bpqty"));
				cwpModel.setNoOfGetOnRentPosts(dataRowJOB.optString("nrqty"));
				cwpModel.setNoOfGiveOnRentPosts(dataRowJOB.optString("rpqty"));

				// page type 1: count-based listing, keyed by the user action
				if(filter.getPageType() == 1)
				{
					// Each action reads its own count: action 1 uses the buying count, 2 selling,
					// 4 get-on-rent and 3 give-on-rent. A product is kept only when that count is
					// above zero, and the count is copied into setCount. For example, action 2
					// with spqty "5" keeps the row with count 5, while "0" drops it.
					int numberOfBuyingPosts = CommonUtils.parseStringToInt(cwpModel.getNoOfBuyingPosts());
					int numberOfSellingPosts = CommonUtils.parseStringToInt(cwpModel.getNoOfSellingPosts());
					int numberOfGetOnRentPosts = CommonUtils.parseStringToInt(cwpModel.getNoOfGetOnRentPosts());
					int numberOfGiveOnRentPosts = CommonUtils.parseStringToInt(cwpModel.getNoOfGiveOnRentPosts());

					if(filter.getUserAction() == 1 && numberOfBuyingPosts > 0)
					{
						cwpModel.setCount(numberOfBuyingPosts);
						cwpList.add(cwpModel);
					}else if(filter.getUserAction() == 2 && numberOfSellingPosts > 0)
					{
						cwpModel.setCount(numberOfSellingPosts);
						cwpList.add(cwpModel);
					}else if(filter.getUserAction() == 4 && numberOfGetOnRentPosts > 0)
					{
						cwpModel.setCount(numberOfGetOnRentPosts);
						cwpList.add(cwpModel);
					}else if(filter.getUserAction() == 3 && numberOfGiveOnRentPosts > 0)
					{
						cwpModel.setCount(numberOfGiveOnRentPosts);
						cwpList.add(cwpModel);
					}
				}else if(filter.getPageType() == 2)
				{
					// rent actions only list rentable products
					if(filter.getUserAction() == 4 || filter.getUserAction() == 3)
					{
						// Only a rentable value of "1" after trimming qualifies. Any other value
						// drops the row for actions 3 and 4.
						if(cwpModel.getProductIsRentable().trim().equalsIgnoreCase("1"))
						{
							cwpList.add(cwpModel);
						}
					}else
					{
						cwpList.add(cwpModel);
					}
				}
			}
		}

		listener.onProducts(cwpList);
	}
	@Override
	public void onSuccess(String result)
	{

	}
	@Override
	public void onError(int errorCode, String errorMessage, String errorInMsgBox)
	{
		listener.onError(errorCode, errorMessage, errorInMsgBox);
	}

	public interface CategoryProductListener
	{
		void onStart();
		void onProducts(ArrayList<CategoryWiseProductModel> listArray);
		void onError(int errorCode, String errorMessage, String errorInMsgBox);
		void onFinish();
	}
}
