package com.fennenor.app.rest;

import android.os.AsyncTask;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.fragments.BaseFragment;
import com.fennenor.app.rest.dto.DTO;

import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

public abstract class CachedCallback<T> extends BaseCallback<T>
{

	private static final String TAG            = "CachedCallback";
	final String         args[];
	T                    mDto;



	public CachedCallback(BaseActivity activity, String... args)
	{
		super(activity);
		this.args = args;
	}

	public CachedCallback(BaseFragment fragment, String... args)
	{
		super(fragment);
		this.args = args;
	}

	public String[] getArgs()
	{
		return args;
	}

	public abstract void onFromCache(T dto)
	throws IllegalStateException;

	/**
	 * Uses the custom hash header sent by the backend.
	 *
	 * @param dto
	 * 	the dto to be cached
	 * @param response
	 * 	the http response associated with this dto
	 *
	 * @return true if a non-empty hash header was found and saveOrUpate returned false, otherwise false.
	 */
	private boolean cache(DTO dto, Response response)
	{
		if (!dto.isSuccessful()) return false;
		List<Header> headers = response.getHeaders();
		for (Header header : headers)
		{
			if ("Hash".equals(header.getName()))
			{
				if (header.getValue() != null && header.getValue().length() > 0)
				{
					// set the client hash value
					if (!SeiMaisApplication.getInstance().getApiDbHelper().saveOrUpate(dto.getClass(), dto, header.getValue(), args))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	public T getCached()
	{
		return mDto;
	}

	public void setCached(T cached)
	{
		mDto = cached;
	}

	@Override
	final public void success(final T dto, final Response response)
	{
		mResponse = response;
		// Non-DTO bodies are dropped with no callback at all, not even onComplete.
		if (!(dto instanceof DTO)) return;
		mDto = dto;
		// When the owner has gone, no callbacks run, but the response is still cached in the
		// background.
		if (abort())
		{
			// only attempt to cache the dto
			new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					cache((DTO) dto, response);
					return null;
				}
			}.execute();
			return;
		}
		// onPostExecute runs later on the main thread, outside this try, so it checks abort() again
		// and has its own.
		try
		{
			handleMilestonesAchieved((DTO) dto);
			if (!((DTO) dto).isSuccessful())
			{
				if(handleError(((DTO) dto).getHeader())) return;
				onError(dto);
				onComplete();
				return;
			}
			// cache() runs off the main thread. Its result picks onFromCache (true) or onSuccess
			// (false), and both are followed by onComplete.
			new AsyncTask<Void, Void, Boolean>()
			{

				@Override
				protected Boolean doInBackground(Void... params)
				{
					return cache((DTO) dto, response);
				}

				@Override
				protected void onPostExecute(Boolean cached)
				{
					if (abort()) return;
					try
					{
						if (cached)
						{
							onFromCache(dto);
							onComplete();
						}
						else
						{
							onSuccess(dto);
							onComplete();
						}
					}
					catch (IllegalStateException ignore)
					{ ;
					}
				}
			}.execute();
		}
		catch (IllegalStateException ignore)
		{ ;
		}
	}
}
