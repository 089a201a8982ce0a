package com.firebase.jobdispatcher;

/** Replacement for Firebase JobDispatcher's job (see FirebaseJobDispatcher): the service to run and its tag. */
public final class Job implements JobParameters {

	private final Class<? extends JobService> service;
	private final String tag;

	private Job(Builder builder) {
		service = builder.service;
		tag = builder.tag;
	}

	public Class<? extends JobService> getService() {
		return service;
	}

	@Override
	public String getTag() {
		return tag;
	}

	public static final class Builder {
		private Class<? extends JobService> service;
		private String tag;

		Builder() {
		}

		public Builder setService(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		/**
		 * A missing service or tag throws IllegalArgumentException here, where the real builder's
		 * validator throws its ValidationException.
		 */
		public Job build() {
			if (service == null || tag == null) {
				throw new IllegalArgumentException("a job needs a service and a tag");
			}
			return new Job(this);
		}
	}
}
