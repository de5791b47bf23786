/*
 * Creates ReportViewModel objects for Dagger from a stored Provider of RetrofitRepository; get()
 * fetches a repository from the provider on every call and passes it to newInstance, so no
 * instance is reused.
 */
package net.torsarel.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.torsarel.network.RetrofitRepository;

public final class ReportViewModel_Factory implements Factory<ReportViewModel> {
  /**
   * Held unresolved so the repository is obtained at get() time rather than at construction.
   */
  private final Provider<RetrofitRepository> retrofitRepositoryProvider;

  public ReportViewModel_Factory(Provider<RetrofitRepository> retrofitRepositoryProvider) {
    this.retrofitRepositoryProvider = retrofitRepositoryProvider;
  }

  @Override
  public ReportViewModel get() {
    return newInstance(retrofitRepositoryProvider.get());
  }

  public static ReportViewModel_Factory create(
      Provider<RetrofitRepository> retrofitRepositoryProvider) {
    return new ReportViewModel_Factory(retrofitRepositoryProvider);
  }

  public static ReportViewModel newInstance(RetrofitRepository retrofitRepository) {
    return new ReportViewModel(retrofitRepository);
  }
}
