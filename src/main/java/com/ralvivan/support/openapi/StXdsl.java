/*
 * Wraps DslService queries in typed views of line data and maps service status onto three State
 * constants. A singleton hands out Config, ErrorStats and PhyParams snapshots, each built from the
 * bundles that DslService returns. Each snapshot keeps the raw bundles and turns registered type
 * constants into string values. ErrorStats and PhyParams rows are matched by their "phy_name"
 * value and read from "phy_up" or "phy_down", while Config reads keys of its single bundle. Type
 * constants add themselves to static lists as they are built, and getAvailableTypes returns the
 * matching types in random order.
 */
package com.ralvivan.support.openapi;

import android.os.Bundle;

import com.ralvivan.DeviceController;
import com.ralvivan.DslCommands.DslDataKind;
import com.ralvivan.DslCommands.DslKeys.DslTrainingKeys;
import com.ralvivan.DslCommands.DslKeys.DslTrainingKeys.ActivatedTimesId;
import com.ralvivan.DslCommands.DslKeys.DslTrainingKeys.TrainingParamId;
import com.ralvivan.DslService;
import com.ralvivan.XdslLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class StXdsl {
	public static final String Tag = "StXdsl";

	/**
	 * Created lazily by getInstance under the class lock; public and non-final, so any code can
	 * replace or clear it.
	 */
	public static StXdsl mSinglton;

	/**
	 * Returns null whenever DeviceController.detectInstance() is null, even after an instance
	 * exists, so a non-null result also means a device was found at call time. Because it is
	 * synchronized on the class, concurrent first calls build only one instance.
	 */
	public synchronized static StXdsl getInstance() throws IllegalStateException {

		if (DeviceController.detectInstance() == null) {
			return null;
		}
		if (mSinglton == null) {
			mSinglton = new StXdsl();
		}
		return mSinglton;
	}

	/**
	 * @return if fail then return null
	 */
	public Config getConfig() {
		// Only the first bundle of the Condtion query is wrapped; a non-null but empty list makes
		// get(0) throw IndexOutOfBoundsException instead of returning null.
		List<Bundle> bundles = DslService.getInstance().queryBundles(
				DslDataKind.Condtion);

		if (bundles == null)
			return null;
		return new Config(bundles.get(0));
	}

	/**
	 * @return if fail then return null
	 */
	public ErrorStats getErrorStats() {
		List<Bundle> bundles = DslService.getInstance().queryBundles(
				DslDataKind.ErrorStatistics);
		if (bundles == null)
			return null;
		// Unlike getConfig, every bundle is kept, one per phy_name row, for later lookup by
		// ErrorStats.getData.
		return new ErrorStats(bundles);
	}

	/**
	 * @return if fail then return null
	 */
	public PhyParams getPhyParams() {
		// Takes this instance's monitor, the same one start() holds, so a parameter query and a
		// start never overlap. notifyAll wakes threads waiting on this instance, but only when the
		// query succeeds.
		synchronized (this) {
			List<Bundle> bundles = DslService.getInstance().queryBundles(
					DslDataKind.Params);

			if (bundles != null) {
				for (Bundle b : bundles) {
					// Logs each row's name with its up and down values at verbose level before the
					// list is wrapped.
					XdslLog.logVerbose("StXdsl", b.getString("phy_name") + " "
							+ b.getString("phy_up") + " "
							+ b.getString("phy_down"));
				}
				PhyParams r = new PhyParams(bundles);
				this.notifyAll();
				return r;
			}
		}
		return null;
	}

	/**
	 * 
	 * @return if fail then return STopted State
	 */
	public State getState() {
		return State.getStatusByInner(DslService.getInstance().getStatus());
	}

	public boolean isActived() {

		// Active requires a RUNNING status and an OperStatus containing "time". Status and config
		// come from two separate service calls, not one snapshot.
		if (DslService.getInstance().getStatus() == DslService.DslStatus.RUNNING) {
			Config config = getConfig();
			return config != null && config.isActived();
		}
		else
			return false;
	}

	/**
	 * Synchronized on this instance, so it waits for any getPhyParams query in progress, then
	 * returns whatever DslService.start() reports.
	 */
	public synchronized boolean start() throws InterruptedException {
		return DslService.getInstance().start();
	}

	public void stop() {
		DslService.getInstance().stop();
	}

	public static final class State {
		public static final State Stoped = new State();
		public static final State Starting = new State();
		public static final State Running = new State();

		/**
		 * Maps null, STOPPED and any status other than STARTING or RUNNING to Stoped, so callers
		 * never get null and can compare the result with ==.
		 */
		public static State getStatusByInner(DslService.DslStatus s) {

			if (s == null)
				return Stoped;

			if (s == DslService.DslStatus.STOPPED) {
				return State.Stoped;
			}
			if (s == DslService.DslStatus.STARTING) {
				return State.Starting;
			}
			if (s == DslService.DslStatus.RUNNING) {
				return State.Running;
			}
			return Stoped;

		}
	}

	/**
	 * The private constructor leaves subclassing to the classes nested in StXdsl, which Java lets
	 * reach it.
	 */
	public abstract static class DataAbstract {

		private DataAbstract() {
		}

		/**
		 * this method will return itself after disorder the items
		 */
		public static <T> T[] disorderArray(final T[] data) {
			// Shuffles in place with one random pair swap per element and returns the same array.
			// Draws where both indices coincide are skipped. For length 3, pairs such as (0,2),
			// (1,1) skipped and (2,1) are drawn. Arrays of length 0 or 1 come back unchanged.
			int L = data.length;

			if (null == data || L < 2)
				return data;

			// A fresh Random on each call, so repeated calls need not give the same order.
			Random r = new Random();
			for (int i = 0; i < data.length; i++) {
				int ia = Math.abs(r.nextInt()) % L;
				int ib = Math.abs(r.nextInt()) % L;
				T tmp;
				if (ia == ib)
					continue;

				tmp = data[ia];
				data[ia] = data[ib];
				data[ib] = tmp;
			}

			return data;
		}

		/**
		 * Walks bundles in list order and returns the result-key value of the first bundle that
		 * matches. Null bundles are skipped, and a null list or null result key gives null.
		 */
		public String peekFistStringMatchKeyFromBundles(
				List<Bundle> bundles, final String keyName,
				final String keyValue,
				final String resultKeyNameMatchWithKeyValue) {
			if (null == bundles)
				return null;
            if(resultKeyNameMatchWithKeyValue == null){
                return null;
            }
			for (int i = 0; i < bundles.size(); ++i) {
				Bundle currentBundle = bundles.get(i);
				if (null == currentBundle)
					continue;
				if (null != keyName) {
					String currentKeyValue = currentBundle.getString(keyName);
					// The XOR rejects a bundle when exactly one of its value and keyValue is null.
					// When both are null the bundle matches, so a null keyValue selects the first
					// bundle lacking keyName.
					if (!(null == currentKeyValue ^ null == keyValue)) {
						if (null == currentKeyValue
								|| currentKeyValue.equals(keyValue)) {
							// Stops at the first match even if that bundle lacks the result key,
							// giving null rather than trying later rows. Example: rows [{phy_name:
							// NameVl_CRC, phy_up: 5}], keyValue NameVl_CRC and result key phy_up
							// give "5".
							return currentBundle.getString(resultKeyNameMatchWithKeyValue);
						}
					}
				} else {
					// With no keyName, the first bundle holding a non-null result value wins.
					String r = currentBundle.getString(resultKeyNameMatchWithKeyValue);
					if (null != r) {
						return r;
					}
				}
			}
			return null;
		}
	}

	public static final class Config extends DataAbstract {
		public Bundle mBundle;
		public static final class ConfigType {
			/**
			 * Every constructor call appends to AllTypes, so the registry holds the constants
			 * below plus any instance built elsewhere, duplicates included.
			 */
			public String mNamesKey;
			/**
			 * Must stay declared before the constants below: static fields initialise in source
			 * order, and each constant's constructor adds to this list.
			 */
			public static final ArrayList<ConfigType> AllTypes = new ArrayList<ConfigType>();

			/**
			 * The key is picked by enum ordinal, so PARAM_KEYS must be ordered like
			 * TrainingParamId.
			 */
			public static final ConfigType ConnStandard = new ConfigType( DslTrainingKeys.PARAM_KEYS[TrainingParamId.idConnStandard
					.ordinal()]);
			public static final ConfigType OperStatus = new ConfigType( DslTrainingKeys.PARAM_KEYS[TrainingParamId.idOperStatus
					.ordinal()]);
			/**
			 * Likewise, ACTIVATED_TIMES_KEYS must be ordered like ActivatedTimesId.
			 */
			public static final ConfigType ActivedTimes = new ConfigType(
					DslTrainingKeys.ACTIVATED_TIMES_KEYS[ActivatedTimesId.idActivedTimes
							.ordinal()]);
			public ConfigType(final String keyNameInBundle) {
				this.mNamesKey = keyNameInBundle;
				AllTypes.add(this);
			}

			/**
			 * Copies the registry on each call, so callers can shuffle the array without touching
			 * AllTypes.
			 */
			public static ConfigType[] getAllTypes() {
				ConfigType[] result = AllTypes.toArray(new ConfigType[] {});
				return result;
			}

			private String getNamesKey() {
				return mNamesKey;
			}

			/**
			 * Linear, case-sensitive search returning the first registered match, or null for keys
			 * not registered.
			 */
			public static ConfigType TypeOf(final String keyName) {
				for (ConfigType t : ConfigType.getAllTypes()) {
					if (t.getNamesKey().equals((keyName))) {
						return t;
					}
				}
				return null;
			}
		}

		private Config(Bundle bundle) {
			this.mBundle = bundle;
		}
		
		private boolean isActived() {
			String operStatus = getData(ConfigType.OperStatus);
			if (null == operStatus)
				return false;
			// Case-sensitive substring test: any OperStatus text containing "time" counts as
			// active.
			if (operStatus.contains("time")) {
				return true;
			}
			return false;
		}

		public String getData(final ConfigType type) {
			if (null != mBundle) {
				// Also null when the bundle lacks the key.
				return mBundle.getString(type.getNamesKey());
			}
			return null;
		}

		/**
		 * Keeps only bundle keys that TypeOf recognises, in random order. Returns an empty array
		 * when the bundle is null or no key is registered.
		 */
		public ConfigType[] getAvailableTypes() {
			List<ConfigType> l = new ArrayList<ConfigType>();
			if (null != mBundle) {
				for (String keyNameInBundle : mBundle.keySet()) {
					ConfigType t = ConfigType.TypeOf(keyNameInBundle);
					if (null != t) {
						l.add(t);
					}
				}
			}
			return disorderArray(l.toArray(new ConfigType[] {}));
		}

	}

	public static final class ErrorStats extends DataAbstract {

		public List<Bundle> mBundles;

		private ErrorStats(List<Bundle> bundles) {
			this.mBundles = bundles;
		}

		/**
		 * Pairs a row name, compared with a bundle's phy_name value, with the column read from
		 * that row. Constants sharing a name differ only in column.
		 */
		public static final class ErrorStatsType {
			public String name;
			public String valuesKey;
			public static final String NamesKey = "phy_name";
			/**
			 * Declared ahead of the constants for the same static-order reason as
			 * ConfigType.AllTypes.
			 */
			public static final ArrayList<ErrorStatsType> AllTypes = new ArrayList<ErrorStatsType>();

			public static final String getNamesKey() {
				return NamesKey;
			}

			public ErrorStatsType(final String name, final String valuesKey) {
				this.name = name;
				this.valuesKey = valuesKey;
				AllTypes.add(this);
			}

			public static ErrorStatsType[] getAllValues() {
				ErrorStatsType[] v = AllTypes.toArray(new ErrorStatsType[] {});
				return v;
			}

			private String getName() {
				return name;
			}

			private String getValuesKey() {
				return valuesKey;
			}

			/**
			 * Never returns null. A NameVl_CRC row yields CrcUp and CrcDw, a NameVl_OCD row only
			 * OcdDw, and a row without phy_name an empty array.
			 */
			public static ErrorStatsType[] TypeOf(final Bundle keyNamesBundle) {
				final String keyInBundle = getNamesKey();
				List<ErrorStatsType> data = new ArrayList<ErrorStatsType>();
				if (null == keyNamesBundle
						|| !keyNamesBundle.containsKey(keyInBundle)) {
					return data.toArray(new ErrorStatsType[] {});
				}

				String keyValue = keyNamesBundle.getString(keyInBundle);
				if (null == keyValue) {
					return data.toArray(new ErrorStatsType[] {});
				}
				{
					final ErrorStatsType[] types = ErrorStatsType.getAllValues();
					for (int i = 0; i < types.length; ++i) {
						if (types[i].getName().equals(keyValue)) {
							data.add(types[i]);
						}
					}
				}
				return data.toArray(new ErrorStatsType[] {});
			}

			public static final ErrorStatsType CrcUp = new ErrorStatsType(
					"NameVl_CRC",
					"phy_up");
			public static final ErrorStatsType CrcDw = new ErrorStatsType(
					"NameVl_CRC",
					"phy_down");

			public static final ErrorStatsType HecUp = new ErrorStatsType(
					"NameVl_HEC",
					"phy_up");

			public static final ErrorStatsType HecDw = new ErrorStatsType(
					"NameVl_HEC",
					"phy_down");

			public static final ErrorStatsType FecUp = new ErrorStatsType(
					"NameVl_FEC",
					"phy_up");
			public static final ErrorStatsType FecDw = new ErrorStatsType(
					"NameVl_FEC",
					"phy_down");

			public static final ErrorStatsType NcdUp = new ErrorStatsType(
					"NameVl_NCD",
					"phy_up");
			public static final ErrorStatsType NcdDw = new ErrorStatsType(
					"NameVl_NCD",
					"phy_down");

			public static final ErrorStatsType OcdDw = new ErrorStatsType(
					"NameVl_OCD",
					"phy_down");

			public static final ErrorStatsType SFErrUp = new ErrorStatsType(
					"NameVl_SFERR",
					"phy_up");
			public static final ErrorStatsType SFErrDw = new ErrorStatsType(
					"NameVl_SFERR",
					"phy_down");
		}

		/**
		 * Concatenates the types of every row, so a phy_name repeated in two rows lists its types
		 * twice, before shuffling.
		 */
		public ErrorStatsType[] getAvailableTypes() {
			List<ErrorStatsType> l = new ArrayList<ErrorStatsType>();
			if (null != mBundles) {
				for (Bundle b : mBundles) {
					ErrorStatsType[] types = ErrorStatsType.TypeOf(b);

					if (null != types) {
						for (int i = 0; i < types.length; ++i) {
							l.add(types[i]);
						}
					}
				}
			}
			return disorderArray(l.toArray(new ErrorStatsType[] {}));
		}

		/**
		 * Example: HecUp reads phy_up from the first row whose phy_name is NameVl_HEC.
		 */
		public String getData(ErrorStatsType type) {
			return peekFistStringMatchKeyFromBundles(
					this.mBundles, ErrorStatsType.getNamesKey(), type.getName(),
					type.getValuesKey());
		}
	}

	public static final class PhyParams extends DataAbstract {
		public List<Bundle> mBundles;

		public static final class PhyParamsType {
			public String name;
			public String valuesKey;

            /**
             * Same row-name key as ErrorStatsType: both views use one bundle layout.
             */
            public static final String NamesKey = "phy_name";
			public static final String getNamesKey(){
				return NamesKey;
			}
	
			/**
			 * Declared before the constants so it exists when their constructors add to it.
			 */
			public static final ArrayList<PhyParamsType> AllTypes = new ArrayList<PhyParamsType>();

			public PhyParamsType(String name, String valuesKey) {
				this.name = name;
				this.valuesKey = valuesKey;
				AllTypes.add(this);
			}

			/**
			 * 
			 * @param bundle
			 *            may be one item but may be empty set
			 */
			public static PhyParamsType[] TypeOf(final Bundle bundle) {
				// A NameVl_SnrMargin row gives SNRMarginUp and SNRMarginDw; an unknown name or a
				// missing phy_name gives an empty array.
				ArrayList<PhyParamsType> o = new ArrayList<PhyParamsType>();

				if (null == bundle || !bundle.containsKey(getNamesKey())) {
					return o.toArray(new PhyParamsType[] {});
				}

				String keyVaueFromBundle = bundle.getString(getNamesKey());
				if (null != keyVaueFromBundle) {
					PhyParamsType[] allTypes = PhyParamsType.getAllTypes();
					for (int i = 0; i < allTypes.length; ++i) {
						if (allTypes[i].getName().equals(keyVaueFromBundle)) {
							o.add(allTypes[i]);
						}
					}
				}

				return o.toArray(new PhyParamsType[] {});
			}

			public static PhyParamsType[] getAllTypes() {
				return AllTypes.toArray(new PhyParamsType[] {});
			}

			public static final PhyParamsType FastChannelRateUp = new PhyParamsType(
					"NameVl_FastChannelRate",
					"phy_up");
			public static final PhyParamsType FastChannelRateDw = new PhyParamsType(
					"NameVl_FastChannelRate",
					"phy_down");
			public static final PhyParamsType InterleavedRateUp = new PhyParamsType(
					"NameVl_InterleavedRate",
					"phy_up");
			public static final PhyParamsType InterleavedRateDw = new PhyParamsType(
					"NameVl_InterleavedRate",
					"phy_down");

			public static final PhyParamsType MaxSpeedUp = new PhyParamsType(
					"NameVl_MaxSpeed",
					"phy_up");
			public static final PhyParamsType MaxSpeedDw = new PhyParamsType(
					"NameVl_MaxSpeed",
					"phy_down");

			public static final PhyParamsType SNRMarginUp = new PhyParamsType(
					"NameVl_SnrMargin",
					"phy_up");

			public static final PhyParamsType SNRMarginDw = new PhyParamsType(
					"NameVl_SnrMargin",
					"phy_down");

			public static final PhyParamsType LineAttnUp = new PhyParamsType(
					"NameVl_LineAttn",
					"phy_up");

			public static final PhyParamsType LineAttnDw = new PhyParamsType(
					"NameVl_LineAttn",
					"phy_down");

			public static final PhyParamsType TxPowerUp = new PhyParamsType(
					"NameVl_TxPower",
					"phy_up");

			public static final PhyParamsType TxPowerDw = new PhyParamsType(
					"NameVl_TxPower",
					"phy_down");

            private String getName() {
                return name;
            }

            private String getValuesKey() {
                return valuesKey;
            }
        }

		private PhyParams(List<Bundle> bundles) {
			this.mBundles = bundles;
		}

		public PhyParamsType[] getAvailableTypes() {

			List<PhyParamsType> l = new ArrayList<PhyParamsType>();

			if (null != mBundles) {
				for (Bundle b : mBundles) {
					PhyParamsType[] types = PhyParamsType.TypeOf(b);

					if (null != types) {
						for (int i = 0; i < types.length; ++i) {
							l.add(types[i]);
						}
					}
				}
			}

			// Shuffled, so array positions carry no meaning from one call to the next.
			return disorderArray(l.toArray(new PhyParamsType[] {}));

		}

		/**
		 * Example: SNRMarginDw finds the first bundle whose phy_name is NameVl_SnrMargin and
		 * returns its phy_down string, or null if none matches.
		 */
		public String getData(PhyParamsType type) {
			String keyMatchInData = PhyParamsType.getNamesKey();
			String keyMatchInData_Value = type.getName();
			String resultInData_Value = type.getValuesKey();

			return peekFistStringMatchKeyFromBundles(
					mBundles, keyMatchInData, keyMatchInData_Value,
					resultInData_Value);
		}

	}

}
