/*
 * Holds one unit of work: its action, arguments, extra value and run type, plus a mutable
 * sequence, a result slot and a callback. Instances come only from Builder.build, which fills in
 * defaults before the private constructor copies every builder field across. Commands sort by
 * ascending sequence through compareTo.
 */
package com.galledex.iball.control;

public class Command implements Comparable{
	public final Action action;

	/** the describe of task */
	public final String description;
	/** the extra parameter of task */
	public final Object extra;
	/** the parameter of task */
	public final Object[] args;
	/** sort value of tasks */
	public int sequence;
	/** how the command is run */
	public final Type type;
	public Object result;
	/** whether need to notify to listener */
	public final boolean notifyEnabled;
	/** runnable operation */
	public ObjectSupplier callback;


	/**
	 * Comparable is used raw, so the argument is cast and must be a Command; the work is done by
	 * compareOrder.
	 */
	@Override
	public int compareTo(Object another) {
		return compareOrder((Command) another);
	}

	/**
	 * Copies the builder's fields after build has applied its defaults.
	 */
	private Command(Builder builder) {
		this.action = builder.action;
		this.description = builder.description;
		this.extra = builder.extra;
		this.args = builder.args;
		this.type = builder.type;
		this.result = builder.result;
		this.notifyEnabled = builder.notifyEnabled;
		this.callback = builder.callback;
	}

	/**
	 * Orders by subtracting sequences: 3 against 5 gives -2, so the lower sequence sorts first.
	 * Builder never sets sequence, so it stays 0 until assigned.
	 */
	public int compareOrder(Command another) {
		return sequence - another.sequence;
	}

	public enum Type {
		LOCAL, SERVER, SYNC, CUSTOM;
	}

	/**
	 * 数据获取，返回值为需要被Command返回的数据
	 */
	public interface ObjectSupplier {
		Object get();
	}

	public static class Builder{
		private Action action;

		private String description;
		private Object extra;
		private Object[] args;

		private Type type;
		private Object result;
		private boolean notifyEnabled = true;
		private ObjectSupplier callback;

		public Builder() {
		}

		public Builder setAction(Action action) {
			this.action = action;
			return this;
		}

		public Builder setExtra(Object extra) {
			this.extra = extra;
			return this;
		}

		public Builder setType(Type type) {
			this.type = type;
			return this;
		}

		public Builder setNotifyEnabled(boolean enabled) {
			this.notifyEnabled = enabled;
			return this;
		}

		public Builder setArgs(Object... args) {
			this.args = args;
			return this;
		}

		public Builder setResult(Object result) {
			this.result = result;
			return this;
		}

		public Builder setCallback(ObjectSupplier runnable) {
			this.callback = runnable;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Command build() {
			// A callback always wins, so type becomes CUSTOM even if setType chose another value.
			// SYNC is used only when neither a callback nor a type is set.
			if (callback != null) {
				type = Type.CUSTOM;
			} else if (type == null) {
				type = Type.SYNC;
			}
			if (description == null) {
				if (action != null) {
					StringBuilder sb = new StringBuilder();
					// For example, SYNC, LOGIN, extra 7 and args ("a", null) give "SYNC::LOGIN@7#a
					// NULL ", ending in a space.
					sb.append(type.name()).append("::").append(action.name());
					if (extra != null) {
						sb.append("@").append(extra);
					}
					if (args != null && args.length > 0) {
						sb.append("#");
						for (Object arg : args) {
							sb.append(arg == null ? "NULL" : arg.toString()).append(" ");
						}
					}
					description = sb.toString();
				} else {
					description = "NULL";
				}
			}
			return new Command(this);
		}
	}
}
